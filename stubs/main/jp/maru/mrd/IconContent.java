/*
 * Stand-in for the icon ad service's content (jp.maru.mrd.IconContent): a plain placeholder for
 * one delivered icon ad.
 */
package jp.maru.mrd;

public class IconContent {
}
