/*
 * Stand-in for the Unity Ads SDK (3.7 API): the members this project calls. Options of a show.
 */
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
