/*
 * Shows one user's name, handle and avatar in a profile row with a shimmer placeholder. The caller
 * sets user, calls findViews, then clearViews or cacheProfileImage, and then bindData.
 * cacheProfileImage downloads the avatar to a local file on the serial executor, swaps the user's
 * profile URL for that path, and rebinds on the main thread. markReady decides whether binding
 * also makes the row open the user's profile.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iridiumgames.animaze.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrozo.app.axbits.imps.ShimmerFrameLayout;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

public class ProfileItemView {
	public TextView nameView;
	public ImageView profileImage;
	public TextView timestampView;
	public View profileContainer;
	/**
	 * Static, so every instance shares this one popup field.
	 */
	public static PopupWindow popup;
	public ShimmerFrameLayout shimmerContainer;
	public boolean dataReady;
	public UserInfo user;

	public static void refreshViews(ProfileItemView profileItemView) {
		profileItemView.bindData();
	}

	public void markReady() {
		dataReady = true;
	}

	public void findViews(View holder) {
		shimmerContainer = (ShimmerFrameLayout) holder.findViewById(R.id.shimmer_view_container);
		nameView = (TextView) holder.findViewById(R.id.news_feed_full_name);
		profileImage = (ImageView) holder.findViewById(R.id.profilePic);
		timestampView = (TextView) holder.findViewById(R.id.timestamp);
		profileContainer = holder
				.findViewById(R.id.news_feed_item_profile_container);
	}

	public void clearViews() {
		nameView.setText("");
		timestampView.setText("");
		profileImage.setImageResource(R.drawable.ic_person_black_24dp);
		shimmerContainer.startShimmerAnimation();
	}

	public final void bindData() {
		// Without markReady, no click listener is attached, but text and image are still bound. A
		// listener set by an earlier bind stays in place.
		if (dataReady) {
			profileContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PopupWindow popupWindow = HomeActivity.popupWindow;
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					HomeActivity.instance.hideTabs();
					// user is read at click time, so reassigning user later changes which profile
					// opens.
					HomeActivity.instance.showFragment(new ProfileFragment(user.getUsername()), ProfileFragment.class.getName());
				}
			});
		}
		nameView.setText(Html.fromHtml(user.getFullName()));
		timestampView.setText("@" + user.getUsername());
		ImageLoader.getInstance().displayImage("file://" + user.getProfileUrl(), profileImage);
		shimmerContainer.stopShimmerAnimation();
	}

	public void cacheProfileImage() {
		shimmerContainer.startShimmerAnimation();
		// SERIAL_EXECUTOR runs these downloads one at a time across all rows.
		new AsyncTask<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... voids) {
				try {
					String sdpath = JsonDownloader.downloadToFile(
							user.getProfileUrl(), user.getUsername(),
							user.getLastModified(), ".jpg");
					user.setProfileUrl(sdpath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				ProfileItemView.refreshViews(ProfileItemView.this);
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
}
