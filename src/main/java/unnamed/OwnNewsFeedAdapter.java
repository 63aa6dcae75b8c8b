/*
 * Feeds the signed-in user's own wall to a list: the first row shows the profile from
 * ProfileFragment.instance, and each later row binds one post from three shared static lists into
 * a recycled PostViewHolder. Both kinds of row use the same layout and holder, and the flag passed
 * to bindProfile tells the holder which kind it is drawing. Because the lists are static, the code
 * that fills them and this adapter share one copy.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iridiumgames.animaze.R;

import java.util.LinkedList;

/**
 * Row 0 is a profile header and rows 1 onward map to the entries of the three static lists at
 * index position minus one.
 */
public class OwnNewsFeedAdapter extends BaseAdapter {

	/**
	 * postIds, entries and timestamps are parallel: one index is one post. getCount sizes by
	 * postIds, so entries and timestamps must be at least as long.
	 */
	public static LinkedList<String> postIds = new LinkedList<String>();
	public static LinkedList<FeedItem> entries = new LinkedList<FeedItem>();
	public static LinkedList<String> timestamps = new LinkedList<String>();
	
	
	@Override
	public int getCount() {
		// one extra row for the profile header
		return postIds.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as text rather than a post; nothing in this adapter reads it back.
		return String.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	  LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   

	  PostViewHolder holder = null;
	   // Position 0 gives -1 and takes the header branch. Position 3 reads list index 2.
	   int feedposition = position-1;
	     if (convertView == null){
	    	 // With a null parent, the layout params on the item layout's root are not applied.
	    	 convertView = inflater.inflate(R.layout.axbits_news_feed_item, null);
	    	 holder = new PostViewHolder();
			 holder.bindViews(convertView);
	    	 convertView.setTag(holder);
	     }else {
	    	 holder = (PostViewHolder) convertView.getTag();
	     }
	     	if(feedposition>=0){
	     		holder.postId=postIds.get(feedposition);
	     		holder.postData = entries.get(feedposition);
	     		holder.postTimestamp = timestamps.get(feedposition);
	     		// A recycled view may have held the header, so post rows turn profile clicks off
	     		// and clear the previous post's views before binding.
	     		holder.disableProfileClick();
	     		holder.resetPostViews();
	     		holder.listIndex = position;
	     		holder.bindProfile(false);
	    	    
			     }else{
			     		// The header reads ProfileFragment.instance, so that fragment must already
			     		// exist when the list is drawn.
			     		holder.user=ProfileFragment.instance.profile;
			     		holder.profileUsername = ProfileFragment.instance.username;
			     		holder.listIndex = position;
	     				holder.bindProfile(true);
	     			 }

		return convertView;
	}
	 


}
