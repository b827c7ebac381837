/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package jp.co.norlarel.collection;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
