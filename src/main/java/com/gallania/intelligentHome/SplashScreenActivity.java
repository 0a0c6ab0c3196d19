/*
 * Declares a subclass of wrapper that adds no members.
 */
package com.gallania.intelligentHome;

public class SplashScreenActivity extends wrapper{

}
