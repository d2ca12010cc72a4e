/*
 * Converts a longitude and latitude pair into planar x and y values using one row of a coefficient
 * table chosen by latitude band. Inputs are first wrapped and clamped to range, then x is computed
 * linearly from the longitude and y by a sixth-degree polynomial in the scaled latitude, with the
 * signs restored at the end.
 */
package com.jalnotor.street3d.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 坐标转换类，用于不同坐标系之间的转换
 */
public class CoordinateConverter {

	/**
	 * Lower bounds of the bands in descending degrees; index i selects row i of
	 * CONVERSION_COEFFICIENTS, so both arrays must keep the same length and order.
	 */
	private static double LATITUDE_BANDS[] = new double[]{75, 60, 45, 30, 15, 0};

	/**
	 * Each row holds ten values: entries 0 and 1 give x from the absolute longitude, entries 2 to
	 * 8 are the polynomial terms, and entry 9 divides the absolute latitude first.
	 */
	private static double CONVERSION_COEFFICIENTS[][] = new double[][]{
			{-0.0015702102444, 111320.7020616939, 1704480524535203d, -10338987376042340d, 26112667856603880d, -35149669176653700d, 26595700718403920d, -10725012454188240d, 1800819912950474d, 82.5},
			{0.0008277824516172526, 111320.7020463578, 647795574.6671607d, -4082003173.641316d, 10774905663.51142d, -15171875531.51559d, 12053065338.62167d, -5124939663.577472d, 913311935.9512032d, 67.5},
			{0.00337398766765, 111320.7020202162, 4481351.045890365d, -23393751.19931662d, 79682215.47186455d, -115964993.2797253d, 97236711.15602145d, -43661946.33752821d, 8477230.501135234d, 52.5},
			{0.00220636496208, 111320.7020209128, 51751.86112841131d, 3796837.749470245d, 992013.7397791013d, -1221952.21711287d, 1340652.697009075d, -620943.6990984312d, 144416.9293806241d, 37.5},
			{-0.0003441963504368392, 111320.7020576856, 278.2353980772752d, 2485758.690035394d, 6070.750963243378d, 54821.18345352118d, 9540.606633304236d, -2710.553267466450d, 1405.483844121726d, 22.5},
			{-0.0003218135878613132, 111320.7020701615, 0.00369383431289d, 823725.6402795718d, 0.46104986909093d, 2351.343141331292d, 1.58060784298199d, 8.77738589078284d, 0.37238884252424d, 7.45}
	};

	/**
	 * Works on absolute values and restores the signs at the end, so the result mirrors across the
	 * equator and the zero meridian. Example: latitude 39.974235 with divisor 37.5 gives locateY
	 * of about 1.066.
	 */
	private static Map<String, Double> convertWithCoefficients(double lng, double lat, double coefficients[]) {
		double x = coefficients[0] + (coefficients[1] * Math.abs(lng));

		double locateY = Math.abs(lat) / (coefficients[9]);
		double y = coefficients[2]
				+ coefficients[3] * locateY
				+ coefficients[4] * locateY * locateY
				+ coefficients[5] * locateY * locateY * locateY
				+ coefficients[6] * locateY * locateY * locateY * locateY
				+ coefficients[7] * locateY * locateY * locateY * locateY * locateY
				+ coefficients[8] * locateY * locateY * locateY * locateY * locateY * locateY;

		x = x * (lng < 0 ? -1 : 1);
		y = y * (lat < 0 ? -1 : 1);
		// Returns a map with the keys "x" and "y".
		Map<String, Double> result = new HashMap<String, Double>();
		result.put("x", x);
		result.put("y", y);
		return result;
	}


	/**
	 * 把经纬度转换成百度坐标
	 */
	public static Map<String, Double> convertToBaidu(double lng, double lat) {
		// Longitude wraps into a 360-degree range, so 190 becomes -170, while latitude is clamped,
		// so 80 becomes 74.
		lng = wrapValue(lng, -180, 180);
		lat = clampValue(lat, -74, 74);

		double coefficients[] = new double[]{};
		// Takes the first band the latitude is at or above, scanning down from 75: 39.97 stops at
		// 30 and takes row 3. A negative latitude matches no band here, and the empty array stays
		// until the southern loop.
		for (int i = 0; i < LATITUDE_BANDS.length; i++) {
			if (lat >= LATITUDE_BANDS[i]) {
				coefficients = CONVERSION_COEFFICIENTS[i];
				break;
			}
		}
		if (coefficients != null) {
			// Southern latitudes scan from the highest band too, so -40 selects the 30 band.
			for (int i = 0; i < LATITUDE_BANDS.length; i++) {
				if (lat <= -LATITUDE_BANDS[i]) {
					coefficients = CONVERSION_COEFFICIENTS[i];
					break;
				}
			}
		}
		return convertWithCoefficients(lng, lat, coefficients);
	}

	/**
	 * 把数据限定在一个范围
	 */
	private static double wrapValue(double value, Integer min, Integer max) {
		// Shifts by whole periods of max - min until the value is in range; a value equal to min
		// or max is left as it is.
		while (value > max)
			value -= (max - min);
		while (value < min)
			value += (max - min);
		return value;
	}

	/**
	 * 把数据限定在一个范围
	 */
	private static double clampValue(double value, Integer min, Integer max) {
		// A null bound is skipped.
		if (min != null)
			value = Math.max(value, min);
		if (max != null)
			value = Math.min(value, max);
		return value;
	}


	/**
	 * Sample run that converts a fixed point, prints the map as JSON and prints a query URL built
	 * from the integer parts of x and y.
	 */
	public static void main(String[] args) {
		double lng = 116.349652;
		double lat = 39.974235;
		Map<String, Double> point = convertToBaidu(lng, lat);
		System.out.println(JsonUtils.toJson(point));
		String api = String.format("http://sv.map.baidu.com/?qt=qsdata&x=%s&y=%s&action=1", point.get("x").intValue(), point.get("y").intValue());
		System.out.println(api);
	}
}
