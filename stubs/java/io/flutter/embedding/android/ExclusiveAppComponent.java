// Stand-in for the Flutter embedding's ExclusiveAppComponent (not served by any registry reachable
// here). Replaces the marker of the app component (an Activity) that holds an engine for a view;
// nothing in the code calls its members, so the stand-in declares none.
package io.flutter.embedding.android;

public interface ExclusiveAppComponent<T> {
}
