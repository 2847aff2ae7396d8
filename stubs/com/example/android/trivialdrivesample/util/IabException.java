/*
 * Stand-in for the Google Play billing helper's IabException (TrivialDrive sample util package):
 * a billing call that could not be completed.
 */
package com.example.android.trivialdrivesample.util;

public class IabException extends Exception {
}
