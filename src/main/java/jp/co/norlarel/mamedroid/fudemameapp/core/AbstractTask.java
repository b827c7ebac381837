/*
 * Empty abstract root of the task class hierarchy, which TaskBase extends directly.
 */
package jp.co.norlarel.mamedroid.fudemameapp.core;

public abstract class AbstractTask {
}
