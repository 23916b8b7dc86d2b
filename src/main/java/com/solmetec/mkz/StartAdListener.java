/*
 * Lets the splash ad fragment tell its host activity that the ad has ended.
 */
package com.solmetec.mkz;

interface StartAdListener {
    void onAdFinished();
}
