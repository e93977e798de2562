// Stand-in for the splash screen library's SplashScreen, under the package name the app imports: a solid placeholder over the content.
package expo.modules.splashscreen.singletons;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import expo.modules.splashscreen.SplashScreenImageResizeMode;

public class SplashScreen {
    private static final int PLACEHOLDER_COLOR = 0xFF1E3A5F;

    /**
     * Lays a one-colour view over the activity's content until the root view of rootViewClass gets
     * a child. The placeholder has no image and sits below the status bar, so resizeMode and
     * statusBarTranslucent change nothing.
     */
    public static void show(Activity activity, SplashScreenImageResizeMode resizeMode, Class<? extends ViewGroup> rootViewClass, boolean statusBarTranslucent) {
        ViewGroup rootView = findView(activity.findViewById(android.R.id.content), rootViewClass);
        // Content already shown: nothing to cover.
        if (rootView != null && rootView.getChildCount() > 0) {
            return;
        }
        final View placeholder = new View(activity);
        placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
        activity.addContentView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without a root view nothing will fill in, so the placeholder stays.
        if (rootView == null) {
            return;
        }
        rootView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                ((ViewGroup) parent).setOnHierarchyChangeListener(null);
                ((ViewGroup) placeholder.getParent()).removeView(placeholder);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * The first view of the given class in the tree under view, or null.
     */
    private static ViewGroup findView(View view, Class<? extends ViewGroup> viewClass) {
        if (viewClass.isInstance(view)) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup found = findView(group.getChildAt(i), viewClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
