/*
 * Empty subclass; every member is inherited unchanged from FlavorConfigBase.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

public class FlavorConfig extends FlavorConfigBase {

}
