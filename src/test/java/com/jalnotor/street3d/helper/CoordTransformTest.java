/*
 * Checks CoordTransform's WGS-84, GCJ-02 and BD-09 conversions for one point against fixed values.
 * It also checks that a point judged outside China passes through both GCJ-02 conversions
 * unchanged.
 */
package com.jalnotor.street3d.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnotor.street3d.entity.GPS;

import org.junit.Test;

/**
 * Reference values: the published examples for the point (116.404, 39.915) of the coordtransform
 * package (wgs84togcj02, gcj02towgs84, gcj02tobd09, bd09togcj02).
 */
public class CoordTransformTest {

    @Test
    public void conversionsMatchTheReferenceAndLeavePointsOutsideChinaUnshifted() {
        assertAt(39.91640428150164, 116.41024449916938, CoordTransform.wgs84ToGcj02(39.915, 116.404), 1e-9);
        assertAt(39.91359571849836, 116.39775550083061, CoordTransform.gcj02ToWgs84(39.915, 116.404), 1e-9);
        // BD-09 goes through GCJ-02; the way back from GCJ-02 is approximate (well under a metre)
        GPS fromBd = CoordTransform.bd09ToWgs84(39.915, 116.404);
        // bd09ToWgs84 is checked by converting its result on to GCJ-02 and comparing that with the
        // BD-09 to GCJ-02 value, hence the looser 1e-5 tolerance for the approximate inverse.
        assertAt(39.90865673957631, 116.39762729119315, CoordTransform.wgs84ToGcj02(fromBd.getLat(), fromBd.getLng()), 1e-5);
        GPS wgs = CoordTransform.gcj02ToWgs84(39.915, 116.404);
        // Likewise, wgs84ToBd09 is given the WGS-84 point from gcj02ToWgs84 and compared with the
        // GCJ-02 to BD-09 value.
        assertAt(39.92133699351021, 116.41036949371029, CoordTransform.wgs84ToBd09(wgs.getLat(), wgs.getLng()), 1e-5);

        assertFalse(CoordTransform.outOfChina(39.915, 116.404));
        assertTrue(CoordTransform.outOfChina(48.8584, 2.2945));
        // A delta of 0 requires the outside point to come back exactly unchanged.
        assertAt(48.8584, 2.2945, CoordTransform.wgs84ToGcj02(48.8584, 2.2945), 0);
        assertAt(48.8584, 2.2945, CoordTransform.gcj02ToWgs84(48.8584, 2.2945), 0);
    }

    private static void assertAt(double lat, double lng, GPS gps, double delta) {
        assertEquals(lat, gps.getLat(), delta);
        assertEquals(lng, gps.getLng(), delta);
    }
}
