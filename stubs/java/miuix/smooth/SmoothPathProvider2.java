/*
 * Stand-in for the vendor's smooth-corner path provider (miuix.smooth); BackgroundOutline only
 * creates one.
 */
package miuix.smooth;

public class SmoothPathProvider2 {
}
