/*
 * Stand-in for the Flutter engine's activity: a plain Activity, no engine is started.
 */
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
