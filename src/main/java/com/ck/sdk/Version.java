/*
 * Holds the SDK version in a mutable static, plus a method printing four fixed values.
 */
package com.ck.sdk;

import java.util.Arrays;
import java.util.List;

public class Version {
    public static  String SDK_VERSION = "V1.1.34";

    public void filterTest(){
        List<Double> cost = Arrays.asList(10.0,20.0,30.0,40.0);
        cost.forEach((x)-> System.out.println(x));

    }
}
