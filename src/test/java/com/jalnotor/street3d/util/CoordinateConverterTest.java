package com.jalnotor.street3d.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

/**
 * The street-view lookup's projection: a southern latitude uses the band of its size, so it
 * mirrors the northern one.
 */
public class CoordinateConverterTest {

    @Test
    public void southernLatitudesMirrorTheNorthernOnes() {
        Map<String, Double> north = CoordinateConverter.convertToBaidu(116.4, 40);
        Map<String, Double> south = CoordinateConverter.convertToBaidu(116.4, -40);
        assertEquals(-north.get("y"), south.get("y"), 1e-6);
        assertEquals(north.get("x"), south.get("x"), 1e-6);
        assertEquals(-CoordinateConverter2.convert(116.4, 40.0).get("y"), CoordinateConverter2.convert(116.4, -40.0).get("y"), 1e-6);
    }
}
