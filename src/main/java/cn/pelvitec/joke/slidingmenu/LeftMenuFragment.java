/*
 * Builds the left sliding-menu panel and turns taps on its five rows into callbacks on an optional
 * listener. onCreateView inflates the layout, keeps references to each row's container and label,
 * and registers the root, every label and every icon with the NightModeChangeController singleton
 * under a string key. Clicks arrive at onClick, which tells rows apart by comparing view ids
 * against the stored containers. The night-mode row also rewrites its own label from the
 * controller's static day flag before notifying the listener. Views must be created before any
 * click, since onClick reads the container fields.
 */
package cn.pelvitec.joke.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelvitec.joke.R;
import cn.pelvitec.joke.lib.NightModeChangeController;

/**
 * menu caidan
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener{
	/**
	 * Label and container pairs for each row; containers take the clicks, labels are kept for text
	 * changes.
	 */
	TextView	rb_new_joke;
	View	layout_new_joke;
	TextView	rb_hot_joke;
	View	layout_hot_joke;
	TextView	rb_night_mode;
	View	layout_night_mode;
	TextView	rb_check_new;
	View	layout_check_new;
	TextView	rb_clear_cache;
	View	layout_clear_cache;
	
	/**
	 * Optional receiver of row taps; while it is null, taps do nothing except update the
	 * night-mode label.
	 */
	private OnLeftMenuClickedListener listener;
	
	public void setOnLeftMenuClickedListener(OnLeftMenuClickedListener listener){
		this.listener = listener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_left_layout, null);
		// Each addModeView call pairs a view with a string key in the shared controller; the keys
		// follow the view id names.
		NightModeChangeController.getInstance().addModeView(view, "id_left_behind_view");
		
		rb_new_joke = (TextView)view.findViewById(R.id.lfl_new_joke_rb);
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_new_joke_rb), "lfl_new_joke_rb");
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_new_joke_image), "lfl_new_joke_image");
		layout_new_joke = view.findViewById(R.id.lfl_new_joke_rb_layout);
		rb_hot_joke = (TextView)view.findViewById(R.id.lfl_hot_joke_rb);
		layout_hot_joke = view.findViewById(R.id.lfl_hot_joke_rb_layout);
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_hot_joke_rb), "lfl_hot_joke_rb");
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_hot_joke_image), "lfl_hot_joke_image");
		rb_night_mode = (TextView)view.findViewById(R.id.lfl_night_mode_rb);
		layout_night_mode = view.findViewById(R.id.lfl_night_mode_rb_layout);
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_night_mode_rb), "lfl_night_mode_rb");
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_night_mode_image), "lfl_night_mode_image");
		rb_check_new = (TextView)view.findViewById(R.id.lfl_check_new_rb);
		layout_check_new = view.findViewById(R.id.lfl_check_new_rb_layout);
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_check_new_rb), "lfl_check_new_rb");
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_check_new_image), "lfl_check_new_image");
		rb_clear_cache = (TextView)view.findViewById(R.id.lfl_clear_cache_rb);
		layout_clear_cache = view.findViewById(R.id.lfl_clear_cache_rb_layout);
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_clear_cache_rb), "lfl_clear_cache_rb");
		NightModeChangeController.getInstance().addModeView(view.findViewById(R.id.lfl_clear_cache_image), "lfl_clear_cache_image");
	
		// Listeners go on the row containers rather than the labels, so a tap anywhere on a row is
		// handled.
		layout_new_joke.setOnClickListener(this);
		layout_hot_joke.setOnClickListener(this);
		layout_night_mode.setOnClickListener(this);
		layout_check_new.setOnClickListener(this);
		layout_clear_cache.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by id, which relies on each row container having a distinct id.
		if(v.getId() == layout_new_joke.getId()){
			if(listener != null)
				listener.onNewJokeClick();
		}else if(v.getId() == layout_hot_joke.getId()){
			if(listener != null)
				listener.onHotJokeClick();
		}else if(v.getId() == layout_night_mode.getId()){
			// The label is chosen from sDay as read before the listener runs: while sDay is true
			// it shows the day_mode string, otherwise the night_mode string.
			if(NightModeChangeController.sDay)
				rb_night_mode.setText(getActivity().getString(R.string.day_mode));
			else
				rb_night_mode.setText(getActivity().getString(R.string.night_mode));
			if(listener != null)
				listener.onNightModeClick();
		}else if(v.getId() == layout_check_new.getId()){
			if(listener != null)
				listener.onCheckNewClick();
		}else if(v.getId() == layout_clear_cache.getId()){
			if(listener != null)
				listener.onClearCacheClick();
		}
	}
	
	/**
	 * One callback per menu row, invoked on the main thread from onClick.
	 */
	public interface OnLeftMenuClickedListener{
		public void onNewJokeClick();
		public void onHotJokeClick();
		public void onNightModeClick();
		public void onCheckNewClick();
		public void onClearCacheClick();
	}
	
}
