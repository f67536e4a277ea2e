/*
 * Binds a list of JokeSimpleData items to list rows: items flagged as ads get a bare AdView row,
 * and the rest get an inflated picture row with title, content, vote and share controls. getView
 * reuses rows through a ViewHolder stored as the view's tag and registers each newly inflated
 * row's views with NightModeChangeController. An item with exactly one ".gif" URL goes to the
 * row's GifView through a GifDownloadThread. Other items load their pictures through
 * ImageLocalCache. The download thread keeps each GIF on disk and uses gifDownList as a shared
 * in-progress set. It posts results through the static handler, which shows a GIF only if the
 * GifView's tag still names that URL.
 */
package cn.pelvitec.joke.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvitec.joke.R;
import cn.pelvitec.joke.data.JokeSimpleData;
import cn.pelvitec.joke.lib.DirectoryExternal;
import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.util.DensityUtil;
import cn.pelvitec.joke.util.ToastMaker;
import cn.pelvitec.joke.util.image.ImageLocalCache;
import cn.pelvitec.joke.widgets.gif.GifView;

import com.baidu.mobads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PicBlogAdapter extends BaseAdapter {
	public static String TAG = "PicBlogAdapter";
	public static final String TAG_RESIZE = "resize";
	private Animation animation; 
	/**
	 * GifViews currently bound to single-GIF items; startGIF and stopGIF act on exactly this list.
	 */
	public List<GifView> gifViewList;
	
	private HashSet<GifView> mGifs = new HashSet<GifView>();
	Context mContext;
	/**
	 * URLs whose download is running, shared by all GifDownloadThreads; synchronized because the
	 * threads add and remove entries concurrently.
	 */
	public List<String> gifDownList;

	class ViewHolder {
		AdView adview;
		GifView gifView;
		TextView animation;
		TextView animation2;
		TextView tv_title, tv_content;
		List<ImageView> ivList;
		TextView bt_ding, bt_cai, bt_share;
		View ll_ding, ll_cai, ll_share,contentLayout;
		ImageView iv_ding, iv_cai, iv_share;
	}

	List<JokeSimpleData> array;
	ImageTopicAdapterListener listener;
	public interface ImageTopicAdapterListener {

		public void submitClick();// 提交
		public void dingClick(View animation,JokeSimpleData fData);
		public void caiClick(View animation2,JokeSimpleData fData);
		public void shareClick(JokeSimpleData fData);
		public void imageClick(JokeSimpleData fData);
		public void textClick(JokeSimpleData fData);
		public void replyClick(JokeSimpleData fData);
		public void rewardClick(View view, JokeSimpleData fData);
	}
	
	/**
	 * Static, so it is bound to the looper of the thread that first loads this class; every
	 * download result is posted through it.
	 */
	private static Handler handler = new Handler();


	public PicBlogAdapter(Context context, List<JokeSimpleData> dataArray,ImageTopicAdapterListener listener) {
		mContext = context;
		gifDownList = Collections.synchronizedList(new ArrayList<String>());
		gifViewList = new ArrayList<GifView>();
		array = dataArray;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		try {
			return array == null ? 0 : array.size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		try {
			return array == null ? null : array.get(position);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		try {
			return array == null ? 0 : position;
		} catch (Exception e) {
			return 0;
		}
	}


	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 1 for ad items, 0 otherwise; a recycled convertView always has the same type because
		// getViewTypeCount reports two types.
		final int type = getItemViewType(position);
		long start = System.currentTimeMillis();
		Log.d(TAG, String.format("pos is %s,type is %d", position, type));
		try {
			// A view without a holder tag is treated like no view at all and built from scratch.
			if (convertView == null || convertView.getTag() == null) {
				if(type==1){
					// Ad rows are built in code with a holder that only keeps the AdView and are
					// returned without binding any item data.
					convertView=new AdView(mContext);
					ViewHolder holder =new ViewHolder();
					holder.adview=(AdView) convertView;
					convertView.setTag(holder);
					return convertView;
				}else{
				final LayoutInflater layoutInflator = LayoutInflater.from(mContext);
				// Inflated with a null parent, so the layout's root layout params are not applied
				// from the ListView.
				convertView = layoutInflator.inflate(R.layout.item_image_topic, null);
				View view_operationbar = convertView.findViewById(R.id.iit_ctr_bar_ll);
				NightModeChangeController.getInstance().addModeView(view_operationbar, "iit_ctr_bar_ll");
				
				
				
				final ViewHolder holder = new ViewHolder();
				holder.ivList = new ArrayList<ImageView>();
				
				ImageView ivFirst = (ImageView) convertView.findViewById(R.id.iit_topic_iv);
				// Only this one ImageView is added, so the image loop below fills at most one
				// picture whatever imgCount is.
				holder.ivList.add(ivFirst);
				holder.tv_title = (TextView) convertView.findViewById(R.id.iit_title_tv);
				// 赞，踩 分享
				holder.bt_ding = (TextView) convertView.findViewById(R.id.iit_ding_bt);
				holder.bt_cai = (TextView) convertView.findViewById(R.id.iit_cai_bt);
				holder.bt_share = (TextView) convertView.findViewById(R.id.iit_share_bt);
				holder.ll_ding = convertView.findViewById(R.id.iit_ding_layout);
				holder.ll_cai = convertView.findViewById(R.id.iit_cai_layout);
				holder.ll_share = convertView.findViewById(R.id.iit_share_layout);
				holder.iv_ding = (ImageView) convertView.findViewById(R.id.iit_ding_iv);
				holder.iv_cai = (ImageView) convertView.findViewById(R.id.iit_cai_iv);
				holder.iv_share = (ImageView) convertView.findViewById(R.id.iit_share_iv);
				holder.gifView=(GifView)convertView.findViewById(R.id.gifview);
				holder.animation=(TextView)convertView.findViewById(R.id.animation);
				holder.animation2=(TextView)convertView.findViewById(R.id.animation2);
				holder.tv_content=(TextView)convertView.findViewById(R.id.iit_content);
				holder.contentLayout=convertView.findViewById(R.id.iit_topic_layout);
				
				NightModeChangeController.getInstance().addModeView(convertView.findViewById(R.id.iit_topic_layout), "iit_topic_layout");
				NightModeChangeController.getInstance().addModeView(holder.tv_title, "iit_title_tv");
				NightModeChangeController.getInstance().addModeView(holder.bt_ding, "iit_ding_bt");
				NightModeChangeController.getInstance().addModeView(holder.bt_cai, "iit_cai_bt");
				NightModeChangeController.getInstance().addModeView(holder.bt_share, "iit_share_bt");
				NightModeChangeController.getInstance().addModeView(holder.iv_ding, "iit_ding_iv");
				NightModeChangeController.getInstance().addModeView(holder.iv_cai, "iit_cai_iv");
				NightModeChangeController.getInstance().addModeView(holder.iv_share, "iit_share_iv");
				NightModeChangeController.getInstance().addModeView(holder.animation, "animation");
				NightModeChangeController.getInstance().addModeView(holder.animation2, "animation2");
				NightModeChangeController.getInstance().addModeView(holder.tv_content, "iit_content");
			
				convertView.setTag(holder);
				
				}
			}

			// For a recycled ad row the stored AdView is returned as is.
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			if(type==1){
				return holder.adview;
			}
			// Clearing bitmaps first keeps a recycled row from showing the previous item's picture
			// while the new one loads.
			for (ImageView iv : holder.ivList) {
				iv.setImageBitmap(null);
			}
			// Stops the animation left over from the item this row showed before.
			holder.gifView.pauseGifAnimation();
			holder.gifView.destroyDrawingCache();

			final JokeSimpleData fData = array.get(position);
			int imgCount = fData.imgList.size();
			// Caps the count, e.g. 15 URLs gives 10; the image loop is still bounded by
			// ivList.size().
			if (imgCount > 10){
				imgCount = 10;
			}
			// a single gif is shown in the GifView and the image views are collapsed
			if(imgCount==1&&fData.imgList.get(0).endsWith(".gif")){

				try {
					holder.gifView.buildDrawingCache();
					// The tag names the GIF this row shows now, so a download for an item that the
					// recycled row showed before is not set on it.
					holder.gifView.setTag(fData.imgList.get(0));
					// A thread starts on every bind, cached or not; the thread itself chooses
					// between the disk file and the network.
					new GifDownloadThread("downloadgif", fData.imgList.get(0), holder.gifView).start();
					holder.gifView.setVisibility(View.VISIBLE);
					// The contains check keeps a row that is rebound to GIF items from being
					// listed twice.
					if(!gifViewList.contains(holder.gifView))
					gifViewList.add(holder.gifView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (int j = 0; j < holder.ivList.size(); j++) {
					ViewGroup.LayoutParams params=holder.ivList.get(j).getLayoutParams();
					holder.ivList.get(j).setImageBitmap(null);
					// dip2px(0) is 0 px, which collapses the image views so only the GIF takes
					// space.
					params.height=DensityUtil.getSingleton().dip2px(0);
					holder.ivList.get(j).setLayoutParams(params);
				}
				setBasicInfo(holder, fData);

				return convertView;
				
			}else{
			// Dropping the view from gifViewList keeps startGIF from restarting a hidden GifView.
			holder.gifView.setVisibility(View.GONE);
			holder.gifView.pauseGifAnimation();
			if(gifViewList.contains( holder.gifView) )
				gifViewList.remove(holder.gifView);
			
			// 没有图
			if (imgCount == 0) {
				// Text-only items show the content view; items with pictures hide it in the else
				// branch.
				holder.tv_content.setVisibility(View.VISIBLE);
				for (int j = 0; j < holder.ivList.size(); j++) {
					ViewGroup.LayoutParams params=holder.ivList.get(j).getLayoutParams();
					holder.ivList.get(j).setImageBitmap(null);
					params.height=DensityUtil.getSingleton().dip2px(0);
					holder.ivList.get(j).setLayoutParams(params);
				}
			} else {
				holder.tv_content.setVisibility(View.GONE);
			}
			
			
			for (int k = 0; k < imgCount && k < holder.ivList.size(); k++) {
				ImageView imageView = holder.ivList.get(k);
				imageView.setTag(TAG_RESIZE);
				Log.d(TAG,"image url:"+ fData.imgList.get(k));
				ImageLocalCache.getSingleton(mContext).loadImageBig(fData.imgList.get(k), imageView);
				// The listener captures this bind's fData and is replaced on the next bind, so a
				// recycled view reports its current item.
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.imageClick(fData);
						}					}
				});
			}
			setBasicInfo(holder, fData);
			}
		} catch (Exception e) {
			// Any failure while binding is only logged, and the partly bound view is still
			// returned below.
			Log.d("LuImageTopicAdapter", e.toString());
		}
		long end = System.currentTimeMillis();
		Log.d("NewJokeFragment", "getview use time is " + (end - start));
		return convertView;
	}

	

	/**
	 * Fills text and vote state and reattaches every click listener on each bind, so each listener
	 * acts on the item the row shows now.
	 */
	private void setBasicInfo(final ViewHolder holder, final JokeSimpleData fData){
		// 标题
		holder.tv_title.setText(fData.words);
		holder.tv_content.setText(fData.content);
		
		
		// Selected state shows whether this item was already voted up or down.
		holder.bt_ding.setSelected(fData.isDing);
		holder.bt_cai.setSelected(fData.isCai);

		// 赞
		holder.bt_ding.setText(mContext.getString(R.string.ding_num, fData.voteUp));
		// 踩
		holder.bt_cai.setText(mContext.getString(R.string.cai_num, fData.voteDown));
		holder.ll_ding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// An item takes one vote in total: ding works only if neither flag is set. The
					// pre-increment changes the item's count before formatting, e.g. voteUp 5
					// shows 6, and the listener is told after the local update.
					if(!fData.isDing&&!fData.isCai){
						holder.bt_ding.setText(mContext.getString(R.string.ding_num, ++fData.voteUp));
						fData.isDing = true;
						startAdd1(holder.animation);
					if (listener != null) {
						listener.dingClick(v,fData);
			}
			}
		}});
		
		holder.tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.textClick(fData);
				}}
		});
		holder.ll_cai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Same one-vote rule as ding; here the animation starts before the count text
					// changes.
					if(!fData.isDing&&!fData.isCai){
						startAdd1(holder.animation2);
						holder.bt_cai.setText(mContext.getString(R.string.cai_num, ++fData.voteDown));
						fData.isCai = true;
						if (listener != null) {
							listener.caiClick(v,fData);
					}}
		}});
		holder.ll_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.shareClick(fData);
		}}	});
	}
	/**
	 * Shows the "+1" TextView with the applaud animation and hides it again 1000 ms later. The
	 * local Handler uses the calling thread's looper, the click's thread.
	 */
	void startAdd1(final TextView tv) {
		animation=AnimationUtils.loadAnimation(mContext, R.anim.applaud_animation);
		tv.setVisibility(View.VISIBLE);
		tv.startAnimation(animation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				tv.setVisibility(View.GONE);
			}
		}, 1000);
	
	}
	
	public void destroyGif(){
		for(GifView gv : mGifs){
			if(gv != null){
				gv.destroy();
			}
		}
	}
	
    /**
     * Restarts the animation of each GifView bound to a single-GIF item.
     */
    public void startGIF() {
        for (GifView gv : gifViewList) {
            if (gv != null) {
                gv.restartGifAnimation();
            }
        }
    }

    /**
     * Pauses each GifView in gifViewList; entries stay in the list so startGIF can resume them.
     */
    public void stopGIF() {
        for (GifView gv : gifViewList) {
            if (gv != null) {
                gv.pauseGifAnimation();
            }
        }
    }

	   @Override
	    public int getViewTypeCount() {
	   
	        // Must cover every value getItemViewType returns (0 and 1) so the ListView keeps ad
	        // rows and picture rows in separate recycle pools.
	        return 2;
	    }

	   @Override
	    public int getItemViewType(int position) {
		   
	        return array.get(position).isAds?1:0;
	    }

	    
	
	/**
	 * Gets one GIF from the disk cache or the network and hands its file path to a GifView through
	 * the static handler.
	 */
	public class GifDownloadThread extends Thread {
		/**
		 * Shadows the adapter's TAG, so the logs in this thread use the thread class name.
		 */
		String TAG = GifDownloadThread.class.getSimpleName();
		String urlString;
		GifView gifview;
		
		public GifDownloadThread(String name, String url, GifView gifView) {
			super(name);
			urlString = url;
			gifview = gifView;
		}
        @Override
        public void run() {
            super.run();
            String dir = DirectoryExternal.getGifCacheDir();
            // The file name is the decimal String.hashCode() of the URL, so the same URL always
            // maps to the same file.
            final String cacheFilePath = dir + File.separator + urlString.hashCode(); 
            
            File file = new File(dir);
            // Creates the cache directory on first use before any file is read or written there.
            if(!file.isDirectory() || !file.exists()){
                file.mkdirs();
            }
            // If the URL is already downloading, the thread does nothing; the running download's
            // notifyDataSetChanged rebinds the rows, and they then find the finished file.
            if(!gifDownList.contains(urlString)){
            
            File cacheFile=new File(cacheFilePath);
            // While a file is being written its URL is in gifDownList, so this branch reads only
            // files whose download has finished.
            if(cacheFile.exists()){
                try{
                    handler.post(
                            new Runnable(){
                                @Override
                                public void run() {
                                	// Runs later on the handler's thread; if the row was recycled
                                	// for another URL in between, the result is dropped.
                                	if (!urlString.equals(gifview.getTag())) return;
                                	gifview.setLoopAnimation();

                                    gifview.setGifImage(cacheFilePath);
                                }});
            
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            // The URL is marked as in progress before connecting, so binds made during the
            // download don't start a second fetch, nor does a thread that passed the check above
            // at the same time.
            synchronized (gifDownList) {
                if (gifDownList.contains(urlString)) return;
                gifDownList.add(urlString);
            }
            try {
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both streams use 8 KB buffers, so the byte-by-byte loop does not hit the socket
                // or the disk once per byte.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream(),
                        8 * 1024);
                out = new BufferedOutputStream(new FileOutputStream(cacheFile), 8 * 1024);
                
                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                out.flush();
                out.close();
                out = null;
                // Removed before the post, so the rebinds triggered below see the URL as finished
                // and take the cache branch.
                gifDownList.remove(urlString);
             
                handler.post(
                new Runnable(){
                    @Override
                    public void run() {
                    	// Rebinds the list even when this row's tag no longer matches, so other
                    	// rows showing the same URL pick up the cached file.
                    	notifyDataSetChanged();
                    	if (!urlString.equals(gifview.getTag())) return;
                       gifview.setLoopAnimation();

                        gifview.setGifImage(cacheFilePath);
                    }});
            } catch (final IOException e) {
                Log.e(TAG, "Error in downloadBitmap - " + e);
                // The toast must be shown through the handler because this code runs on the
                // download thread.
                handler.post(new Runnable() {
                
                @Override
                public void run() {
                    ToastMaker.showToastLong(mContext, R.string.load_image_net_error);
                }
                });
                
               // Deletes a partly written file so the cache branch never shows it.
               if(cacheFile.exists()){
                   cacheFile.delete();
               }
               // The next bind fetches the URL again.
               gifDownList.remove(urlString);
            } finally {
                // The connection is closed whether the download succeeds or fails. out is null
                // after a successful close, so it is not closed twice.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "Error in downloadBitmap - " + e);
                    }
                }
            }
         }
        }
        }
    }
}
