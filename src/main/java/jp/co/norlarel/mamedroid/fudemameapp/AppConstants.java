/*
 * Empty final class; it declares no constants or other members.
 */
package jp.co.norlarel.mamedroid.fudemameapp;

final public class AppConstants {
}
