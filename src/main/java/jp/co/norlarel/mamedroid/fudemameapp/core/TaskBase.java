/*
 * Concrete class between AbstractTask and StubTask that adds no members of its own.
 */
package jp.co.norlarel.mamedroid.fudemameapp.core;

public class TaskBase extends AbstractTask {
}
