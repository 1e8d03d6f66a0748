/*
 * Shows a non-cancelable loading dialog with a transparent window. Its image flips through an
 * animator, swaps between two drawables every 700 ms, and the dialog closes itself after ten
 * seconds. The first super.show() creates the dialog and runs onCreate, which loads the animator
 * before show starts it. The context must be an Activity, because both timer tasks cast it to post
 * work to the UI thread. show creates both timers anew on each call, and dismiss cancels them and
 * stops the animator, so dismiss expects show to have run first.
 */
package cool.likecrazy.currency.Utils;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;

import cool.likecrazy.currency.R;

import java.util.Timer;
import java.util.TimerTask;

public class AtDialog extends ProgressDialog {

	Context mContext;
	ImageView loadingImg;
	Animation anim;
	AnimatorSet set;
	TimerTask mTask;
	Timer mTimer;
	TimerTask finishTask;
	Timer finishTimer;
	/**
	 * Records which drawable is showing; it is flipped only on the UI thread.
	 */
	boolean firstIconShown = true;
	
	public AtDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.layout_at_dialog);
		
		// Because onBackPressed is empty, only dismiss or the ten-second timer closes the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		

		loadingImg = (ImageView) findViewById(R.id.loading_img1);
		
		set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.flip);
		set.setTarget(loadingImg);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show() {
		super.show();

		set.start();

		// 로딩 아이콘을 700ms마다 번갈아 표시
		mTask = new TimerTask() {
				
			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(firstIconShown) {
							loadingImg.setImageResource(R.drawable.loading_icon_2);
							firstIconShown = false;
						} else {
							loadingImg.setImageResource(R.drawable.loading_icon_1);
							firstIconShown = true;
						}
				
					}
				});
					
			}
		};
			
		mTimer = new Timer();
		mTimer.schedule(mTask, 700, 700);
		
		// 10초 후 자동으로 닫기
		finishTask = new TimerTask() {
			
			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Timer tasks run on a background thread, so dismiss is posted to the UI
						// thread; it also cancels the icon timer.
						dismiss();
					}
				});
				
			}
		};
		
		finishTimer = new Timer();
		finishTimer.schedule(finishTask, 10000);
		
		
		
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dismiss() {
		super.dismiss();
		
		set.cancel();
		
		mTimer.cancel();
		finishTimer.cancel();
	}
		
	@Override
	public void onBackPressed() {
	}
}
