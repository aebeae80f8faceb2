package renvolia.mobile.app;

/**
 * The screen activity of a home layout (Application.getHomeLayoutId). It behaves as any screen;
 * lists tell it apart to lay out their first row differently.
 */
public class ADDHomeScreenActivity extends ADDScreenActivity {
}
