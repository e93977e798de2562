// Stand-in for the splash screen library's image resize mode, under the package name the app imports.
package expo.modules.splashscreen;

public enum SplashScreenImageResizeMode {
    COVER
}
