/*
 * Shows a walkthrough of three canned scenes. The index scene selects a title, reason and label
 * key from three parallel arrays. buildLayout renders the whole page from the current scene and
 * autoPlay. When autoPlay is on, advanceTask is posted every 8 seconds, but only between onResume
 * and onPause. Both values come from the intent on first launch and from saved state after
 * recreation.
 */
package com.renmelio.call369;

import app.ui.AppUtils;
import app.ui.CallBlockUtils;
import app.ui.DemoRunnable;
import app.ui.FeedbackSounds;
import app.ui.IconView;
import app.ui.ShieldView;
import app.ui.SystemBarsPaddingListener;
import app.ui.ThemeViews;
import app.ui.WindowHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class DemoActivity extends Activity {
  /**
   * Used when neither the intent nor the saved state carries a scene.
   */
  public static final int DEFAULT_SCENE=0;
  /**
   * The three key arrays must stay the same length and in the same scene order, because scene
   * indexes all of them.
   */
  public final Handler handler=new Handler(Looper.getMainLooper()); public final DemoRunnable advanceTask=new DemoRunnable(this, 1); public ThemeViews ui; public boolean autoPlay; public int scene; public final String[]titles={"demo_delivery","demo_spam","demo_unknown"}; public final String[]reasons={"demo_delivery_reason","demo_spam_reason","demo_unknown_reason"}; public final String[]labels={"demo_local","demo_blocked","demo_no_match"};
  @Override public void attachBaseContext(Context base){super.attachBaseContext(CallBlockUtils.createLocalizedContext(base));}
  /**
   * The scene is clamped to the titles range: an extra of 5 becomes min(2, 5) = 2, and -1 becomes
   * 0. FLAG_KEEP_SCREEN_ON stops the display timing out while this window is shown.
   */
  @Override public void onCreate(Bundle state){super.onCreate(state);ui=new ThemeViews(this);FeedbackSounds.loadSounds(this);scene=Math.max(0,Math.min(titles.length-1,state==null?getIntent().getIntExtra("scene",DEFAULT_SCENE):state.getInt("scene",DEFAULT_SCENE)));autoPlay=state==null?getIntent().getBooleanExtra("autoplay",false):state.getBoolean("autoplay",false);getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);buildLayout();}
  /**
   * Each call builds a fresh view tree from scene and autoPlay and installs it with
   * setContentView, so changes to those fields only show after it runs again.
   */
  public void buildLayout(){
    LinearLayout root=ui.createColumn();root.setBackgroundColor(ui.primaryColor);
    ScrollView scroll=new ScrollView(this);scroll.setFillViewport(true);LinearLayout page=ui.createColumn();int p=ui.dp(23);page.setPadding(p,ui.dp(16),p,ui.dp(28));scroll.addView(page);root.addView(scroll,new LinearLayout.LayoutParams(-1,-1));
    ViewGroup header=ui.createRow();LinearLayout title=ui.createColumn();title.addView(ui.createText("Call369",23,ui.accentColor,true));TextView palette=ui.createText(AppUtils.localize(this,"palette_"+ui.palette.name),10,ui.textColor,true);palette.setLetterSpacing(0.17f);title.addView(ui.createSpacer(5));title.addView(palette);header.addView(title,new LinearLayout.LayoutParams(0,-2,1));header.addView(ui.createIconButton("close",AppUtils.localize(this,"demo_close"),new DemoRunnable(this, 2)));page.addView(header);page.addView(ui.createSpacer(22));
    TextView notice=ui.createText(AppUtils.localize(this,"demo_notice"),11,ui.textColor,true);notice.setGravity(Gravity.CENTER);notice.setPadding(ui.dp(10),ui.dp(10),ui.dp(10),ui.dp(10));notice.setBackground(ui.createRoundedDrawable(ui.surfaceColor,14));page.addView(notice,new LinearLayout.LayoutParams(-1,-2));page.addView(ui.createSpacer(24));
    ShieldView icon=new ShieldView(this);LinearLayout.LayoutParams iconP=new LinearLayout.LayoutParams(ui.dp(140),ui.dp(140));iconP.gravity=Gravity.CENTER_HORIZONTAL;page.addView(icon,iconP);page.addView(ui.createSpacer(16));
    // The counter is 1-based, so scene 0 shows as 1.
    TextView counter=ui.createText(AppUtils.localize(this,"demo_counter",scene+1),11,ui.onAccentColor,false);counter.setGravity(Gravity.CENTER);page.addView(counter);
    // The verdict color depends on the scene: 1 uses the danger color, 0 the success color, and 2
    // the plain text color.
    page.addView(ui.createSpacer(12));TextView name=ui.createText(AppUtils.localize(this,titles[scene]),27,ui.accentColor,true);name.setGravity(Gravity.CENTER);page.addView(name);page.addView(ui.createSpacer(12));TextView verdict=ui.createText(AppUtils.localize(this,labels[scene]),13,scene==1?ui.dangerColor:scene==0?ui.successColor:ui.textColor,true);verdict.setGravity(Gravity.CENTER);page.addView(verdict);page.addView(ui.createSpacer(28));
    LinearLayout panel=ui.createCard();TextView ev=ui.createText(AppUtils.localize(this,"demo_evidence"),10,ui.textColor,true);ev.setLetterSpacing(0.12f);panel.addView(ev);panel.addView(ui.createSpacer(12));panel.addView(ui.createText(AppUtils.localize(this,reasons[scene]),15,ui.accentColor,false));page.addView(panel);
    page.addView(ui.createButton(AppUtils.localize(this,"demo_action"),true,new DemoRunnable(this, 3)));
    // On the last scene, index 2, the forward button reads restart. The play icon, its label and
    // the hint below all follow autoPlay.
    page.addView(ui.createSpacer(13));ViewGroup controls=ui.createToolbarRow();controls.addView(ui.createButton(AppUtils.localize(this,scene==2?"demo_restart":"demo_next"),false,new DemoRunnable(this, 4)),new LinearLayout.LayoutParams(0,-2,1));IconView play=ui.createIconButton(autoPlay?"pause":"play",AppUtils.localize(this,autoPlay?"demo_playing":"demo_auto"),new DemoRunnable(this, 5));LinearLayout.LayoutParams playP=new LinearLayout.LayoutParams(ui.dp(52),ui.dp(52));playP.setMarginStart(ui.dp(8));controls.addView(play,playP);page.addView(controls);page.addView(ui.createSpacer(14));TextView hint=ui.createText(AppUtils.localize(this,autoPlay?"demo_playing":"demo_paused"),11,ui.onAccentColor,false);hint.setGravity(Gravity.CENTER);page.addView(hint);
    page.addView(ui.createSpacer(22));TextView fine=ui.createText(AppUtils.localize(this,"demo_footer"),11,ui.onAccentColor,false);fine.setGravity(Gravity.CENTER);page.addView(fine);
    // On API 30 and newer, the decor stops fitting system windows and a listener pads the root by
    // the insets. A DemoRunnable is also posted after layout. Older versions color the bars
    // instead. requestApplyInsets makes the new tree receive insets.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){WindowHelper.disableFitsSystemWindows(getWindow());root.setOnApplyWindowInsetsListener(new SystemBarsPaddingListener(0));}else{getWindow().setStatusBarColor(ui.primaryColor);getWindow().setNavigationBarColor(ui.primaryColor);}setContentView(root);root.requestApplyInsets();if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)root.post(new DemoRunnable(this, 0));
  }
  /**
   * scheduleAdvance removes any pending advance before posting, so at most one is queued, and it
   * posts only while autoPlay is on. Pausing cancels the advance and resuming reschedules it, so
   * the scene never advances in the background. onDestroy clears every pending callback, and the
   * saved scene and autoPlay are read back in onCreate.
   */
  public void scheduleAdvance(){handler.removeCallbacks(advanceTask);if(autoPlay)handler.postDelayed(advanceTask,8000);}@Override public void onResume(){super.onResume();scheduleAdvance();}@Override public void onPause(){handler.removeCallbacks(advanceTask);super.onPause();}@Override public void onDestroy(){handler.removeCallbacksAndMessages(null);super.onDestroy();}@Override public void onSaveInstanceState(Bundle state){state.putInt("scene",scene);state.putBoolean("autoplay",autoPlay);super.onSaveInstanceState(state);}}
