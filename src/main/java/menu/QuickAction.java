package menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.luca.Lib_DataEntry.R;

/**
 * Popup menu anchored to a view: one row of icon and title for each added ActionItem. A tap on a
 * row runs that item's listener.
 */
public class QuickAction {

	private final View anchor;
	private final PopupWindow window;
	private final LayoutInflater inflater;
	private final ViewGroup tracks;
	/**
	 * 1 grows from the left, 2 from the right, 3 from the centre; any other value picks the side
	 * from where the anchor lies on the screen.
	 */
	private int animStyle;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		View view = inflater.inflate(R.layout.action_item, tracks, false);
		((ImageView) view.findViewById(R.id.icon)).setImageDrawable(action.getIcon());
		((TextView) view.findViewById(R.id.title)).setText(action.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action.getListener() != null) {
					action.getListener().onClick(v);
				}
			}
		});
		tracks.addView(view);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/**
	 * Shows the menu below the anchor when the anchor lies in the upper half of the screen, above
	 * it otherwise.
	 */
	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
		boolean onTop = anchorRect.centerY() > screenHeight / 2;

		int side = animStyle;
		if (side < 1 || side > 3) {
			int centerX = anchorRect.centerX();
			side = centerX < screenWidth / 3 ? 1 : (centerX > screenWidth * 2 / 3 ? 2 : 3);
		}
		switch (side) {
			case 1:
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
				break;
			case 2:
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				break;
			default:
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
				break;
		}
		View content = window.getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int yOffset = onTop ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
		window.showAsDropDown(anchor, 0, yOffset);
	}

	public void dismiss() {
		window.dismiss();
	}
}
