/*
 * Shows a book's comments in a list that pages in from the server, and lets the user edit or
 * delete their own comments through a dialog. onCreate reads the book_id extra and requests page
 * 1. addCommentArray appends each page's JSON into commentList, which the adapter shares, and the
 * scroll listener asks for the next page when the user nears the end and the server's count says
 * more remain. Edit and delete act on the row index stored in commentPosition when a row's edit
 * button is tapped. All requests overwrite the gjr field, so onPause cancels only the latest one.
 * Three broadcast receivers toggle the two progress bars while the activity is resumed.
 */
package com.welnonex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenor.SuperToastView;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.quarevex.Library;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.PersianClass;
import com.dorririx.SuperInterfaceListener;
import com.model.Comment;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreComments extends Activity {

	ListView listOfComment;
	CommentListAdapter commentListAdapter;
	Button btnCommentDelete;
	/**
	 * Index of the row whose edit button was tapped last; the edit and delete callbacks read it to
	 * update or remove that row.
	 */
	int commentPosition;
	/**
	 * Page number of the most recent comment.get request; last_page holds the same value.
	 */
	public int PAGE = 0;
	/**
	 * Static, so it outlives this activity instance; it is set to true only after the server
	 * confirms an edit.
	 */
	public static boolean commentEdited = false;
	Button submit;
	public String category = "";
	/**
	 * Shared by reference with the adapter, so rows added or removed through either name show in
	 * the list.
	 */
	List<Comment> commentList = new ArrayList<Comment>();
	private GeneralJSONReader gjr;
	/**
	 * Total number of comments the server reports for this book, taken from the count field of
	 * each page; paging stops once the list holds this many rows.
	 */
	int countOfResult = 0;
	boolean isFirst = true;
	/**
	 * Cleared in onPause and set in onResume; callbacks check it before showing toasts, because a
	 * response can arrive after the screen has paused.
	 */
	boolean activityIsRunning = true;
	ProgressBar progressAddComment;

	/**
	 * The three receivers are registered in onResume under HIDE_LOADING, SHOW_LOADING_HOR and
	 * SHOW_LOADING_CIR; the circular bar is shown only when the network is available.
	 */
	BroadcastReceiver hideLoading = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideLoading();
		}
	};
	ProgressBar progressLoading, progressLoadingC;
	BroadcastReceiver showLoading = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLoading("hor");
		}
	};
	BroadcastReceiver showLoadingCir = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MainActivity.isNetworkAvailable(MoreComments.this, false))
				showLoading("cir");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is hidden before super.onCreate and setContentView; getActionBar returns
		// null when the theme provides none.
		if (getActionBar() != null)
			getActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more_comment_in_bo);

		listOfComment = (ListView) findViewById(R.id.listOfCommentsInBo);
		commentListAdapter = new CommentListAdapter(commentList);
		listOfComment.setAdapter(commentListAdapter);
		// This listener drives paging after the first page; see mListScrollListener.
		listOfComment.setOnScrollListener(mListScrollListener);
		progressLoading = (ProgressBar) findViewById(R.id.progressLoading);
		progressLoadingC = (ProgressBar) findViewById(R.id.progressLoadingC);

		// Both progress bars get the same tint, which is multiplied into their indeterminate
		// drawables.
		progressLoading.getIndeterminateDrawable().setColorFilter(0xFF02B5D1,
				PorterDuff.Mode.MULTIPLY);
		progressLoadingC.getIndeterminateDrawable().setColorFilter(0xFF02B5D1,
				PorterDuff.Mode.MULTIPLY);

		ImageView closePage = (ImageView) findViewById(R.id.closePage);
		closePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0, 0 removes the closing transition animation.
				overridePendingTransition(0, 0);
			}
		});

		// Rows fade in over 1000 ms while sliding down from 120 px above into place over 600 ms.
		// With a delay of 0.3, each row starts 0.3 of the animation duration after the previous
		// one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, -120.0f, Animation.ABSOLUTE, 0.0f);
		animation.setDuration(600);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
		listOfComment.setLayoutAnimation(controller);

		// bookId must be set before the first request, because the scroll listener reuses it for
		// later pages.
		bookId = getIntent().getStringExtra("book_id");
		readCommentsFrom_Fennodor_Server_IntoList(1, bookId, Library.DEFAULT_RESULT_SIZE);
	}

	private String bookId;
	AlertDialog commentDialog;

	/**
	 * Builds a fresh dialog on each call, prefilled with the given comment, and offers delete only
	 * when editing is true. Each button swaps both buttons for the progress bar while its request
	 * runs, and the request callbacks then dismiss the dialog or restore the buttons.
	 * progressAddComment, submit, btnCommentDelete and commentDialog are fields so those callbacks
	 * can reach this dialog's views.
	 */
	public void showCommentDialog(String comment, boolean editing, final int commentId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(MoreComments.this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.add_comment_dialog, null);
		builder.setCancelable(true);
		commentDialog = builder.create();
		commentDialog.setCanceledOnTouchOutside(true);
		progressAddComment = (ProgressBar) layout.findViewById(R.id.progressLoadingC);
		progressAddComment.getIndeterminateDrawable().setColorFilter(0xFF02B5D1,
				PorterDuff.Mode.MULTIPLY);

		RelativeLayout ratingLayout = (RelativeLayout) layout.findViewById(R.id.rating_layout_in_dialog);
		// The rating part of the shared dialog layout is not used on this screen.
		ratingLayout.setVisibility(View.GONE);

		final EditText userCommentDialog = (EditText) layout.findViewById(R.id.userCommentDialog);
		userCommentDialog.setText(comment);

		userCommentDialog.setTypeface(MainActivity.font_app3(getApplicationContext()));

		TextView commentItLbl = (TextView) layout.findViewById(R.id.commentItLbl);

		submit = (Button) layout.findViewById(R.id.submitBTNComment);
		submit.setTypeface(MainActivity.font_app3(getApplicationContext()));

		commentItLbl.setTypeface(MainActivity.font_app3(getApplicationContext()));

		btnCommentDelete = (Button) layout.findViewById(R.id.deleteBTNcomment);
		btnCommentDelete.setTypeface(MainActivity.font_app3(getApplicationContext()));

		if (editing)
			btnCommentDelete.setVisibility(View.VISIBLE);
		else
			btnCommentDelete.setVisibility(View.GONE);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				progressAddComment.setVisibility(View.VISIBLE);

				v.setVisibility(View.GONE);
				btnCommentDelete.setVisibility(View.GONE);
				editComment(userCommentDialog.getText().toString(), commentId);

			}
		});

		btnCommentDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Delete checks connectivity before changing any views; submit goes straight to
				// editComment.
				if (!MainActivity.isNetworkAvailable(getApplication(), true))
					return;

				progressAddComment.setVisibility(View.VISIBLE);

				v.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				if (editing)
					deleteComment(commentId);
			}
		});

		// The spacing values are left, top, right and bottom around the dialog's view.
		commentDialog.setView(layout, 0, 0, 0, -10);
		commentDialog.show();
	}

	/**
	 * Sends comment.delete with the session and the comment id. On a result of "true" it removes
	 * the row at commentPosition and closes the dialog. An error callback or any other result
	 * hides the progress bar and brings both dialog buttons back so the user can retry.
	 */
	public void deleteComment(int comment_id) {
		String url = "";
		try {
			FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getApplicationContext(), "comment.delete",
					true).addParam("session",
					ConfigClass.getSessionOrCachedSession(getApplicationContext()));

			req.addParam("comment_id", comment_id);
			url = ConfigClass.getURLFromRequest(req);

		} catch (Exception e) {
			e.printStackTrace();
		}

		gjr = new GeneralJSONReader(getApplicationContext(), url, "nokey", "nocache", true);
		// Set on each new reader before readDataFromWeb starts the request.
		gjr.isEncrypted = true;

		gjr.superInterfaceListener = new SuperInterfaceListener() {
			@Override
			public void onError() {
				if (activityIsRunning) {
					SuperToastView.show(MoreComments.this, "اشکال در حذف نظر !", R.color.sync_fail_message,
							Toast.LENGTH_SHORT, R.drawable.fail);
				}
				progressAddComment.setVisibility(View.GONE);
				submit.setVisibility(View.VISIBLE);
				btnCommentDelete.setVisibility(View.VISIBLE);

			}

			@Override
			public void onSuccessJSONObject(JSONObject object) {
				try

				{
					JSONObject output = object.getJSONObject("output");
					// The result field is compared as a string, so only the exact text true counts
					// as success.
					if (output.getString("result").equals("true")) {
						commentDialog.dismiss();
						// Removes the row recorded in commentPosition; the adapter list is the
						// same instance as commentList, so the empty-list check in
						// readCommentsFrom_Fennodor_Server_IntoList sees the removal too.
						commentListAdapter.commentList.remove(commentPosition);
						commentListAdapter.notifyDataSetChanged();

						if (activityIsRunning)
							SuperToastView.show(MoreComments.this, "نظر ما با موفقیت حذف شد",
									R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
					} else {
						if (activityIsRunning)
							SuperToastView.show(MoreComments.this, "اشکال در حذف نظر", R.color.sync_fail_message,
									Toast.LENGTH_SHORT, R.drawable.fail);
						progressAddComment.setVisibility(View.GONE);
						submit.setVisibility(View.VISIBLE);
						btnCommentDelete.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("comment.read", "2 " + e.getMessage());
				}
			}
		};
		// Delete passes true as the second argument, as later comment pages do; edit and a request
		// made while the list is empty pass false.
		gjr.readDataFromWeb(false, true);

	}

	/**
	 * Sends comment.edit with the new text. On success it writes that text into the in-memory
	 * Comment at commentPosition instead of reloading the page, and notifies the adapter so the
	 * row redraws.
	 */
	public void editComment(String comment, int comment_id) {

		String url = "";
		try {
			FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getApplicationContext(), "comment.edit",
					true).addParam("session",
					ConfigClass.getSessionOrCachedSession(getApplicationContext()));

			req.addParam("comment_id", comment_id).addParam("comment", comment);
			url = ConfigClass.getURLFromRequest(req);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("comment.read", e.getMessage());
		}

		gjr = new GeneralJSONReader(MoreComments.this, url, "nokey", "nocache", true);
		gjr.isEncrypted = true;

		gjr.superInterfaceListener = new SuperInterfaceListener() {
			@Override
			public void onError() {
				if (activityIsRunning)
					SuperToastView.show(MoreComments.this, "اشکال در ویرایش نظر !", R.color.sync_fail_message,
							Toast.LENGTH_SHORT, R.drawable.ic_launcher);
				progressAddComment.setVisibility(View.GONE);
				submit.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccessJSONObject(JSONObject object) {
				try

				{
					JSONObject output = object.getJSONObject("output");
					if (output.getString("result").equals("true")) {
						commentDialog.dismiss();
						commentListAdapter.commentList.get(commentPosition).comment = comment;
						commentListAdapter.notifyDataSetChanged();
						commentEdited = true;
						if (activityIsRunning)
							SuperToastView.show(MoreComments.this, "نظر شما با موفقیت ثبت شد",
									R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
					} else {

						if (activityIsRunning) 
								SuperToastView.show(MoreComments.this, "اشکال در ثبت نظر !",
										R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.ic_launcher);
						progressAddComment.setVisibility(View.GONE);
						submit.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("comment.read", "2 " + e.getMessage());
				}
			}
		};
		gjr.readDataFromWeb(false, false);
	}

	/**
	 * Appends one Comment per array item, in server order. An item with a missing field or a wrong
	 * type throws JSONException and is logged and skipped, while the rest still load; for example,
	 * a page of 10 items with one bad id adds 9 rows. A single notify after the loop redraws the
	 * list once.
	 */
	public void addCommentArray(JSONArray results) {

		for (int i = 0; i < results.length(); i++) {
			JSONObject item;
			try {
				item = results.getJSONObject(i);
				Comment comment = new Comment();

				comment.setTitle(item.getString("hash_sender"));
				comment.setCommentId(item.getInt("id"));
				comment.setComment(item.getString("comment"));
				comment.setDate(item.getString("date"));
				comment.setOwner(item.getInt("owner"));

				commentListAdapter.commentList.add(comment);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		commentListAdapter.notifyDataSetChanged();

	}

	/**
	 * Receivers are registered here and unregistered in onPause, so each unregister call has a
	 * matching register; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public void onResume() {
		super.onResume();
		manageReceiver(true);
		activityIsRunning = true;
	}

	public void onPause() {
		super.onPause();
		// This cancels only the reader currently held in gjr, the one from the most recent
		// request.
		if (gjr != null)
			gjr.cancelRequest();
		activityIsRunning = false;
		manageReceiver(false);
	}

	/**
	 * Adapter over the shared comment list; item ids are simply the row positions.
	 */
	class CommentListAdapter extends BaseAdapter {

		List<Comment> commentList;

		CommentListAdapter(List<Comment> commentList) {
			this.commentList = commentList;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call, so convertView is not reused and no view state
			// carries over from another row.
			View row = inflater.inflate(R.layout.item_of_list_comment_bo, parent, false);

			final TextView editBTNComment = (TextView) row.findViewById(R.id.editBTNComment);
			TextView title = (TextView) row.findViewById(R.id.titleOfComment);
			title.setTypeface(MainActivity.font_app3(getApplicationContext()));

			// The font goes on the ExpandableTextView's inner expandable_text view, while the text
			// is set through the ExpandableTextView itself.
			final TextView tComment = (TextView) row.findViewById(R.id.comment).findViewById(R.id.expandable_text);
			final ExpandableTextView commentView = (ExpandableTextView) row.findViewById(R.id.comment);

			TextView date = (TextView) row.findViewById(R.id.dateOfComment);
			date.setTypeface(MainActivity.font_app3(getApplicationContext()));
			final Comment comment = commentList.get(position);
			title.setText(comment.getTitle());
			final String commentContent = comment.getComment();
			commentView.setText(commentContent);
			tComment.setTypeface(MainActivity.font_app3(getApplicationContext()));
			// The date is shown in parentheses after passing through PersianClass.FarsiNumbers.
			date.setText(String.format("(%s)", PersianClass.FarsiNumbers(comment.getDate())));
			editBTNComment.setTypeface(MainActivity.font_app3(getApplicationContext()));
			editBTNComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (MainActivity.isNetworkAvailable(getApplicationContext(), false)) {

						showCommentDialog(commentContent, true, comment.getCommentId());
						// The tapped position is stored for the edit or delete callback, which
						// runs only after a dialog button is pressed.
						commentPosition = position;
						Log.d("commentID", comment.getCommentId() + "");

					} else {
						if (activityIsRunning)
								SuperToastView.show(MoreComments.this, "عدم اتصال به شبکه اینترنت",
										R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.ic_launcher);
					}
				}
			});

			// Only comments with owner 1 get a visible edit button; otherwise the button keeps the
			// visibility the layout gives it.
			if (comment.getOwner() == 1) {
				editBTNComment.setVisibility(View.VISIBLE);
			}
			return row;
		}
	}

	private int last_page;
	/**
	 * Endless-scroll check. The next page is loaded when fewer than visibleThreshold rows lie
	 * below the visible window, no load is pending, and countOfResult exceeds the rows held.
	 * Example: 20 rows with 8 visible from index 8 gives 20 - 8 = 12 < 8 + 5 = 13, so page
	 * last_page + 1 is requested if the count is above 20.
	 */
	AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
		private int previousTotalItemCount = 0;
		private int currentPage = 0;
		private int startingPageIndex = 0;
		private int visibleThreshold = 5;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// A shrinking total, such as after a delete, resets the baseline; an empty list also
			// marks a load as pending.
			if (totalItemCount < previousTotalItemCount) {
				this.currentPage = this.startingPageIndex;
				this.previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					loading = true;
				}
			}

			// A grown total means the pending page has arrived, so loading is cleared and the new
			// total becomes the baseline.
			if (loading && (totalItemCount > previousTotalItemCount)) {
				loading = false;
				previousTotalItemCount = totalItemCount;
				currentPage++;
			}
			if (!loading && (totalItemCount - visibleItemCount) < (firstVisibleItem + visibleThreshold)
					&& countOfResult > totalItemCount) {
				readCommentsFrom_Fennodor_Server_IntoList(last_page + 1, bookId, Library.DEFAULT_RESULT_SIZE);
				// Setting loading keeps further scroll events from requesting the same page again
				// before it arrives.
				loading = true;
			}
		}
	};

	/**
	 * Starts true because onCreate already requests page 1; the first rise in the item count
	 * clears it.
	 */
	private boolean loading = true;

	/**
	 * Requests one page of numberOfResults comments for the book. On success it stores the
	 * server's total in countOfResult and appends the comments. The page number is also kept in
	 * last_page, and the scroll listener adds one to it for the next request.
	 */
	public void readCommentsFrom_Fennodor_Server_IntoList(int page, String id, int numberOfResults) {
		PAGE = page;
		last_page = page;

		String url = "";
		try {
			FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getApplicationContext(), "comment.get", true).addParam(
					"session", ConfigClass.getSessionOrCachedSession(getApplicationContext()));
			req.addParam("size", numberOfResults).addParam("page", page).addParam("book_id", id);
			url = ConfigClass.getURLFromRequest(req);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("comment.read", "catch");
			Log.d("comment.read", e.getMessage());
		}
		gjr = new GeneralJSONReader(MoreComments.this, url, "nokey", "nocache", true);
		gjr.isEncrypted = true;

		gjr.superInterfaceListener = new SuperInterfaceListener() {
			@Override
			public void onError() {
				if (activityIsRunning)
					SuperToastView.show(MoreComments.this, "اشکال در شبکه اینترنت. دوباره امتحان کنید",
							R.color.offline_message, Toast.LENGTH_LONG, R.drawable.ic_launcher);
			}

			@Override
			public void onSuccessJSONObject(JSONObject object) {
				try {
					countOfResult = object.getJSONObject("output").getInt("count");
					Log.d("comment.read", countOfResult + "");
					addCommentArray(object.getJSONObject("output").getJSONArray("comments"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// The second readDataFromWeb argument is false only while the list is still empty.
		if (commentList.size() == 0)
			gjr.readDataFromWeb(false, false);
		else
			gjr.readDataFromWeb(false, true);
	}

	public void hideLoading() {

		if (progressLoadingC != null)
			progressLoadingC.setVisibility(View.GONE);
		if (progressLoading != null)
			progressLoading.setVisibility(View.GONE);
	}

	/**
	 * Any type other than "hor" shows the circular bar.
	 */
	public void showLoading(String type) {
		if (type.equals("hor")) {
			if (progressLoading != null)
				progressLoading.setVisibility(View.VISIBLE);
		} else {
			if (progressLoadingC != null)
				progressLoadingC.setVisibility(View.VISIBLE);
		}
	}

	public void manageReceiver(boolean register) {

		if (register) {
			registerReceiver(showLoading, new IntentFilter("SHOW_LOADING_HOR"));
			registerReceiver(showLoadingCir, new IntentFilter("SHOW_LOADING_CIR"));
			registerReceiver(hideLoading, new IntentFilter("HIDE_LOADING"));
		} else {

			unregisterReceiver(showLoading);
			unregisterReceiver(showLoadingCir);
			unregisterReceiver(hideLoading);
		}
	}

}
