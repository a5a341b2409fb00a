package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as its host: launches the manifest's launcher activity, builds
 * each activity that the app starts from the Intent it starts it with, idles the main looper and
 * prints what the screen shows. It taps nothing and asserts nothing.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("started " + type.getSimpleName());
			intent = shadowOf(activity).getNextStartedActivity();
		}
		View root = activity.findViewById(android.R.id.content);
		print(activity, root, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
			TextView title = dialog.findViewById(activity.getResources().getIdentifier("alertTitle", "id", "android"));
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("dialog: " + (title == null ? "" : title.getText()));
			System.out.println(message == null ? "" : message.getText());
		}
	}

	/** Prints the visible panels with an id, their texts and the rows of each list. */
	private static void print(Activity activity, View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? activity.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println(indent + name + ": " + list.getAdapter().getCount() + " rows");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.print(indent + "  ");
				print(activity, list.getAdapter().getView(i, null, list), "");
				System.out.println();
			}
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.print(indent + "[" + text + "] ");
			}
		} else if (view instanceof ViewGroup) {
			if (name != null && (name.startsWith("LL") || name.startsWith("TL"))) {
				System.out.println(indent + name);
				indent = indent + "  ";
			}
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(activity, group.getChildAt(i), indent);
			}
			if (name != null && name.startsWith("LL")) {
				System.out.println();
			}
		}
	}
}
