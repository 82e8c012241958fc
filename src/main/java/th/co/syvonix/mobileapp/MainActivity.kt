/*
 * Declares an Android activity that shows Flutter content, inheriting all of FlutterActivity's
 * behaviour unchanged.
 */
package th.co.syvonix.mobileapp

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
