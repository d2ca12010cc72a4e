package com.jalnotor.street3d.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts longitude and latitude to projected x/y using one row of polynomial coefficients per
 * latitude band.
 */
public class CoordinateConverter2 {

    /**
     * "原点": 0
     */
    private static Double zero = 0.0;


    /**
     * 纬度分带界限，与 bandCoefficients 逐行对应
     */
    private  static Double[] bandLimits=new Double[]{75.0,60.0,45.0,30.0,15.0,zero};


    /**
     * 各纬度带的墨卡托投影系数
     * [x偏移, x比例, y多项式系数(7个), 纬度归一化因子]
     */
    private  static Double[][] bandCoefficients=new Double[][]{
            {-0.0015702102444,111320.7020616939,1.704480524535203E15,-1.033898737604234E16,2.611266785660388E16,
                    -3.51496691766537E16,2.659570071840392E16,-1.072501245418824E16,1.800819912950474E15,82.5},

           {0.0008277824516172526,111320.7020463578,6.477955746671607E8,-4.082003173641316E9,1.077490566351142E10,
                    -1.517187553151559E10,1.205306533862167E10,-5.124939663577472E9,9.133119359512032E8,67.5},

            {0.00337398766765,111320.7020202162,4.481351045890365E06,-2.339375119931662E07,7.968221547186455E07,
                    -1.159649932797253E08,9.723671115602145E07,-4.366194633752821E07,8.477230501135234E06,52.5},

            {0.00220636496208,111320.7020209128,51751.86112841131,3796837.749470245,992013.7397791013,-1221952.21711287,1340652.697009075,-620943.6990984312,144416.9293806241,37.5},

            {-0.0003441963504368392,111320.7020576856,278.2353980772752,2485758.690035394,
                    6070.750963243378,54821.18345352118,9540.606633304236,-2710.55326746645,1405.483844121726
            ,22.5},

            {-0.0003218135878613132,111320.7020701615,0.00369383431289,823725.6402795718
                    ,0.46104986909093,2351.343141331292,1.58060784298199,8.77738589078284,0.37238884252424,7.45},


    };


    /**
     * 按分带系数将经纬度投影为百度墨卡托坐标
     *
     * @param lon 经度
     * @param lat 纬度
     * @param cf  所在纬度带的系数
     * @return 投影坐标 x、y
     */
    private static Map<String, Double> project(Double lon, Double lat, Double[] cf) {

        // Longitude enters as its absolute value and gets its sign back below; 116.511778 gives
        // about 12970173.
        Double x = cf[0] + cf[1] * Math.abs(lon);

        // Latitude is scaled by the row's last entry before the sixth-degree polynomial, e.g.
        // 39.843175 / 37.5 ≈ 1.0625.
        Double a = Math.abs(lat) / cf[cf.length - 1];

        Double y = cf[2] +
                cf[3] * a +
                cf[4] * a * a +
                cf[5] * a * a * a +
                cf[6] * a * a * a * a +
                cf[7] * a * a * a * a * a +
                cf[8] * a * a * a * a * a * a;

        // Zero longitude and zero latitude both keep a positive sign.
        double xSign = lon < 0 ? -1 : 1;
        double ySign = lat >= 0 ? 1 : -1;

        // Callers read the result by the keys "x" and "y".
        Map<String, Double> hashMap = new HashMap<>();
        hashMap.put("x", x * xSign);
        hashMap.put("y", y * ySign);
        return hashMap;
    }


    /**
     * 百度经纬度转换为百度坐标
     *
     * @param lon 经度
     * @param lat 纬度
     * @return 百度坐标
     */
    public static Map<String, Double> convert(Double lon, Double lat) {
        // Longitude is wrapped into [-180, 180] and latitude clamped to [-74, 74] before a band is
        // chosen.
        lon = wrapLongitude(lon, -180, 180);
        lat = clampLatitude(lat, -74, 74);

        // Stays empty only for a NaN latitude, which matches no limit; project then throws
        // ArrayIndexOutOfBoundsException.
        Double[] coefficients = new Double[0];

        // 转换坐标
        for (int i = 0; i < bandLimits.length; i++) {

            // Limits are scanned from 75 down, so the first one not above lat wins: 39.84 stops at
            // 30.0 and uses the row ending in 37.5.
            if (lat >= bandLimits[i]) {
                coefficients = bandCoefficients[i];
                break;
            }
        }

        if(coefficients!=null){
            // Only latitudes at or below zero can match here, because every negated limit is zero
            // or less. The scan starts at 75 as above, so -39.84 stops at -30.0.
            for (int i = 0; i < bandLimits.length; i++) {
                Double temp = -bandLimits[i];
                if (lat <= temp) {
                    coefficients = bandCoefficients[i];
                    break;
                }
            }
        }
        return project(lon, lat, coefficients);
    }

    public static void printSampleUrl(String[] args) {
        //  116.511778,39.843175
        Map<String, Double> map = convert(116.511778, 39.843175);
        System.out.println(JsonUtils.toJson(map));
        String template = "http://sv.map.baidu.com/?qt=qsdata&x=%s&y=%s&action=1";
        // intValue truncates toward zero, so the printed coordinates drop their fractions.
        System.out.println(String.format(template, map.get("x").intValue(), map.get("y").intValue()));
    }


    /**
     * 包装经度统一到端点内
     *
     * @param n   漂移值: 经度
     * @param min 最小值: -180
     * @param max 最大值: 180
     * @return 落在端点内的经度
     */
    private static Double wrapLongitude(Double n, Integer min, Integer max) {
        // Each pass shifts by max - min (360), so 190 becomes -170. A null n throws on unboxing.
        while (n > max) {
            n -= max - min;
        }

        while (n < min) {
            n += max - min;
        }
        return n;
    }


    /**
     * 并在两个端点之间夹住纬度
     *
     * @param n 漂移值: 纬度
     * @param min 最小值，为 null 时不限制
     * @param max 最大值，为 null 时不限制
     * @return 夹在端点之间的纬度
     */
    private static Double clampLatitude(Double n, Integer min, Integer max) {
        // A null bound leaves that side open, and 80 is clamped to 74. NaN passes through
        // unchanged.
        if (min != null) {
            n = Math.max(n, min);
        }
        if (max != null) {
            n = Math.min(n, max);
        }

        return n;
    }



}
