/*
 * A live wallpaper engine that draws a layered countryside scene in a 1024×1024 space: a sky
 * gradient, stars, a moon, clouds, hills, turf, three propeller towers and an animated cow.
 * startAction builds the layers through the mf* helpers, and reStartAction places them for the
 * current surface size. roopAction runs each frame. It re-spins the propellers when the battery
 * band or the settings change, and swaps images, tints and visibility whenever the hour differs
 * from mHour_bak. prefChangeAction reloads preferences and raises mSetting_flag for the next
 * frame. A broadcast receiver and trialFunc drive a banner WebView and reset preferences while no
 * subscription is recorded.
 */
package uistore.fieldsystem.wind_free1;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.Random;

import jp.co.fieldsystem.analytics.MyAnalytics;
import jp.co.fieldsystem.analytics.MyAnalyticsWallpaper;
import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;
import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService;

public class Wind extends MyWallpaperService 
{	
	/**
	 * Preference file name, handed to the base engine through prefName.
	 */
	public static String SHARED_PREFS_NAME = "uistore.fieldsystem.wind_free1";

	@Override
	public WallpaperService.Engine onCreateEngine() 
	{
		// Each engine gets the application context rather than the service.
		return new ActionEngine(getApplicationContext());
	}

	class ActionEngine extends MyEngine
	{	
		public MyAnalytics analytics;
		
		/**
		 * MW and MH start at 1000 and are overwritten with the surface width and height at the end
		 * of reStartAction.
		 */
		private int MW = 1000;
		private int MH = 1000;
		/**
		 * Id passed with each generated star and sky bitmap to addImage and incremented after
		 * each, so no two generated bitmaps share an id; it starts at 1.
		 */
		private int uid = 1;
		/**
		 * Gates trial(): roopAction calls it on an hour change only while this is false, trialFunc
		 * sets it true for an unsubscribed user, and a recorded subscription sets it false.
		 */
		private boolean m2day_flag;
		private int mHour;
		/**
		 * Last hour whose scene was applied; reStartAction sets it to 99, which no hour matches,
		 * so the next frame reapplies the whole hour scene.
		 */
		private int mHour_bak;
		/**
		 * Last five-second bucket (0–11) in which the battery band was checked.
		 */
		private int mSecond_bak;
		private float mXOffset;
		/**
		 * Top edge of the visible area in scene space, set in reStartAction and used to place the
		 * moon.
		 */
		private float mTop;
		
		// 雲プロペラ
		private int mProp_level = 3;
		/**
		 * Parsed from preference_key2 and mapped to a cloud slowness in roopAction.
		 */
		private int mCloud_level = 1;
		/**
		 * clockCheck, propCheck and batteryCheck mirror checkbox_key, checkbox_c2_key and
		 * checkbox_c2_key2, read in prefChangeAction.
		 */
		private boolean clockCheck = true;
		private boolean propCheck = true;
		private boolean batteryCheck = true;
		/**
		 * Starts true, so the first frame builds the propeller and cloud animations from the
		 * settings.
		 */
		private boolean mSetting_flag = true;
		/**
		 * Battery band last applied to the propellers; roopAction rebuilds their spin only when
		 * the new band differs.
		 */
		private int mProp_level_bak = 3;
		/**
		 * one, half and quart are passed to setMoveTypeX for the layers and propellers.
		 */
		private static final float one   = 1.0f;
		private static final float half  = 0.5f;
		private static final float quart = 0.25f;
		/**
		 * Scene size; every position in this class is in this 1024×1024 space.
		 */
		private static final int DH = 1024;
		private static final int DW = 1024;

		/**
		 * Row is the time-of-day index (0 night, 1 morning, 2 noon, 3 evening); columns 0–2 are
		 * the hill layers for myBg, and column 3 is the turf image.
		 */
		private int mBg_ResId[][] = {
			{       // Night    
					R.drawable.bg1_night,
					R.drawable.bg2_night,
					R.drawable.bg3_night,
					R.drawable.turf_night    },

			{       // Morning  
					R.drawable.bg1_morning,
					R.drawable.bg2_morning,
					R.drawable.bg3_morning,
					R.drawable.turf_morning  },

			{       // Noon     
					R.drawable.bg1_noon,
					R.drawable.bg2_noon,
					R.drawable.bg3_noon,
					R.drawable.turf_noon     },

			{       // Evening  
					R.drawable.bg1_evening,
					R.drawable.bg2_evening,
					R.drawable.bg3_evening,
					R.drawable.turf_evening  }
		};
		
		// Linear Gradient colors per hour (top, bottom)
		private int mAir_color[][] = {
		/* 00 */{-16707565,-15124681},
		/* 01 */{-16707565,-15124681},
		/* 02 */{-16707565,-15124681},
		/* 03 */{-16707565,-15124681},
		/* 04 */{-16707565,-15124681},
		/* 05 */{-12891571,-8813704 },
		/* 06 */{-9667714, -3488337 },
		/* 07 */{-9733507, -3488337 },
		/* 08 */{-9006434, -3157051 },
		/* 09 */{-7618341, -2560271 },
		/* 10 */{-7618341, -2560271 },
		/* 11 */{-7618341, -2560271 },
		/* 12 */{-7618341, -2560271 },
		/* 13 */{-7618341, -2560271 },
		/* 14 */{-7618341, -2560271 },
		/* 15 */{-7618341, -2560271 },
		/* 16 */{-6639431, -2899055 },
		/* 17 */{-6639431, -2899055 },
		/* 18 */{-2057936, -2905750 },
		/* 19 */{-13621983,-10852522},
		/* 20 */{-16707565,-15124681},
		/* 21 */{-16707565,-15124681},
		/* 22 */{-16707565,-15124681},
		/* 23 */{-16707565,-15124681}
		};
		
		/**
		 * One cloud content per entry; the length sizes myCloud and every cloud loop.
		 */
		private int[] mCloud_ResId = {
			R.drawable.cloud0,
			R.drawable.cloud1,
			R.drawable.cloud2,
			R.drawable.cloud3
		};
		
		/**
		 * Base alpha per star, 100–199, chosen in reStartAction; its length of 21 sets the star
		 * count.
		 */
		private int[] mStar_a = new int[21];
		
		/**
		 * The cow plays frames 1, 2, 3 for 100 ms each, then frame 0 for 2000 ms.
		 */
		private int[] mCow_ResId = {
			R.drawable.cow1,
			R.drawable.cow2,
			R.drawable.cow3,
			R.drawable.cow4
		};

		// Propeller color filter per hour
		private int[] mProp_color = {
			/* 00 */-15722986,
			/* 01 */-15722986,
			/* 02 */-15722986,
			/* 03 */-15722986,
			/* 04 */-15722986,
			/* 05 */-15130083,
			/* 06 */-7633029,
			/* 07 */-4211015,
			/* 08 */-4144960,
			/* 09 */1,
			/* 10 */1,
			/* 11 */1,
			/* 12 */1,
			/* 13 */1,
			/* 14 */1,
			/* 15 */-1118482,
			/* 16 */-1778483,
			/* 17 */-925510,
			/* 18 */-4285590,
			/* 19 */-13089207,
			/* 20 */-15195612,
			/* 21 */-15722986,
			/* 22 */-15722986,
			/* 23 */-15722986,
		};
		
		
		MyContent myCow;
		MyContent myPropeller0;
		MyContent myPropeller1;
		MyContent myPropeller2;
		MyContent myMoon;
		MyContent myAir;
		MyContent myCloudGroup;
		MyContent myTurf;
		/**
		 * Shared generator; methods alias it to a local rand.
		 */
		Random Rand = new Random();

		/**
		 * These arrays hold nulls until mfSet and mfCloud fill them.
		 */
		MyContent[] myBg = new MyContent[mBg_ResId.length];
		MyContent[] myCloud = new MyContent[mCloud_ResId.length];
		MyContent[] myStar = new MyContent[mStar_a.length];
		
		/**
		 * True once the HTTP check service has been started; trialFunc may clear it, so the
		 * service can start again.
		 */
		private boolean isAlert = false;

		/**
		 * Runs on the package's STATUS_CODE broadcast. It builds and loads the shared banner
		 * WebView only when none exists; onReceivedError resets it to null, so a later broadcast
		 * retries.
		 */
		public BroadcastReceiver ReceiverSC = new BroadcastReceiver() {
			  @Override
			  public void onReceive(Context c, Intent i) {
			      
			       if(WV.wv == null){
			    	    WV.wv = new WebView(getApplicationContext());
			       		FreeVerBannerWV();
			       }
			  }
		};		
		
		/**
		 * The application object is cast to MyFreeVerWebView so its wv field is shared through the
		 * one Application instance; any other application class throws ClassCastException here.
		 */
		public MyFreeVerWebView WV = (MyFreeVerWebView)getApplication();
		
		public ActionEngine(Context context)
		{
			super(context);

		}

		@Override
		public void startAction()
		{	
			
			CheckSubscriptionsStatus checkSubscriptionsStatus = new CheckSubscriptionsStatus(myContext);
			checkSubscriptionsStatus.checkHAStatus();
			
			// Analyticsの準備
			analytics = new MyAnalyticsWallpaper(getApplicationContext(), this);
			analytics.startAnalytics();

			// The receiver is registered here and unregistered in onDestroy, so these two calls
			// must stay paired.
			IntentFilter iF = new IntentFilter(getPackageName()+".STATUS_CODE");
			registerReceiver(ReceiverSC, iF);	
   
			unsetAll();

			setPreviewX(half);
			// All layer coordinates below assume this 1024×1024 view.
			setViewSize(DW, DH, half);
			setBgColor(Color.BLACK);
			// On first run, when there is no "reset" flag, every preference is wiped and defaults
			// are written; trialFunc writes the same defaults.
			if (!readBooleanData("reset"))
			{
				allDeletePrefData();
				saveBooleanData("reset", true);
				saveBooleanData("checkbox_key", true);
				saveBooleanData("checkbox_c2_key", true);
				saveBooleanData("checkbox_c2_key2", true);
				saveIntData("timeofday", 12);
				saveStringData("preference_key2", "1");
				saveStringData("preference_c2_key3", "6");
			}
			
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// mfSet must run first, because mfAir, mfStar, mfCloud and mfBg use myAir, myStar,
			// myCloudGroup and myBg, which it assigns.
			mfSet();

			mfAir(hour);
			mfStar();
			mfCloud(hour);
			mfBg(hour);
			// mfMakeProp with index 0 also creates myTurf, which reStartAction and roopAction both
			// use.
			mfMakeProp("propeller2", 2, quart);
			myPropeller2 = get("propeller2");
			mfMakeProp("propeller1", 1, half);
			myPropeller1 = get("propeller1");
			mfMakeProp("propeller0", 0, one);
			myPropeller0 = get("propeller0");
		
			set("cow");
			myCow = get("cow");
			myCow.addImage(mCow_ResId[1], 100L);
			myCow.addImage(mCow_ResId[2], 100L);
			myCow.addImage(mCow_ResId[3], 100L);
			myCow.addImage(mCow_ResId[0], 2000L);
			
			// Enables the trial hook that roopAction's trial() call leads to.
			setTrial();
		}


		@Override
		public void reStartAction(int width, int height)
		{
			// With a recorded subscription, the flag is cleared and trial() runs again on the next
			// hour change.
			if(new BillingPreferencesEdit(getApplicationContext()).readProductIdStatus("subscriptions001"))
			{
				m2day_flag = false;
			}

			analytics.checkEvent();
			
			// Maps the surface into scene space. For example, 1080×1920 gives bgScale 1024/1920 ≈
			// 0.533, spX 288 and spY 512, so sX 224, lX 800, sY 0 and lY 1024.
			float maxScale = Math.max(width, height);
			float bgScale = DW / maxScale;
			float spX = width  * half * bgScale;
			float spY = height * half * bgScale;
			float half_DW = DW * half;
			float half_DH = DH * half;
			float sX = half_DW - spX;
			float lX = half_DW + spX;
			float sY = half_DH - spY;
			float lY = half_DH + spY;
			// Landscape widens the vertical range by 100 each way. For 1920×1080, spY is 288, so
			// sY = 512−288−100 = 124 and lY = 900.
			if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			{
				sY  = half_DH - spY - 100;
				lY  = half_DH + spY + 100;					
			} 
			mTop = sY;
			mHour = readIntData("timeofday");
			// parseInt throws NumberFormatException on a non-numeric value; unlike
			// prefChangeAction, this does not guard against empty strings first.
			mCloud_level = Integer.parseInt(readStringData("preference_key2"));
			mProp_level = Integer.parseInt(readStringData("preference_c2_key3"));
	        mHour_bak = 99;
	        Random rand = Rand;
			
			// Background Scene
			myBg[0].nowY = lY - 259;	// bg0
			myBg[1].nowY = lY - 310;	// bg1
			myBg[2].nowY = lY - 398;	// bg2
			float scale_z = 0;	
			//Star
			for (int i=0; i<myStar.length; i++) 
			{   
				myStar[i].stopAnim();
				myStar[i].nowX = rand.nextInt(DW);
				myStar[i].nowY = rand.nextInt(340) + sY;	
				
				mStar_a[i] = 100 + rand.nextInt(100);
				myStar[i].nowAlpha = mStar_a[i];
			
				scale_z = 0.7f + 0.5f * rand.nextFloat();
				myStar[i].nowScaleX = scale_z;
				myStar[i].nowScaleY = scale_z;
				
				myStar[i].getAnim(0).toAlpha(255);
				myStar[i].getAnim(1).toAlpha(mStar_a[i]);
				myStar[i].startAnim(true);
			}
			myMoon.nowX = 80;
			myMoon.nowY = sY + 80;
			
			// Propeller Scene
			myPropeller0.nowX = 705;	// propeller0
			myPropeller0.nowY = lY - 447;
			myPropeller1.nowX = 359;	// propeller1
			myPropeller1.nowY = lY - 447;
			myPropeller2.nowX = 132;	// propeller2
			myPropeller2.nowY = lY - 447;
		
			// Turf Scene
			myTurf.nowX = 698;        // myTurf
			myTurf.nowY = lY -173;
			
			// Cow Scene
			myCow.stopImage();
			// nextInt needs a positive bound, so this requires the cow to be narrower than 1024.
			myCow.nowX = rand.nextInt(DW - myCow.getWidth());
			myCow.nowY = lY -130;
			if (rand.nextBoolean())
			{
				// Flips the cow horizontally half the time; since the scale is multiplied, a later
				// restart can flip it back.
				myCow.nowScaleX *= -1;
			}
			myCow.startImage(true);
			
	        MW = width;
	        MH = height;
		}
		
		
		@Override
		public void onDestroy()
		{	
			super.onDestroy();
			analytics.stopAnalytics();
			unregisterReceiver(ReceiverSC);
		}
		
		@Override
		public boolean isSensorUsing()
		{
			return true;
		}


		@Override
		public void roopAction(long startTime,long uptime, float xOffset, float yOffset)
		{
			
			Random rand = Rand;
			Calendar calendar = Calendar.getInstance();
			int second = calendar.get(Calendar.SECOND);
			// Whole seconds divided by 5 give buckets 0–11, so the battery is checked at most once
			// per five-second bucket change.
			second = second / 5;
			int propSlowness = 0;

			if (propCheck)
			{
				if (second != mSecond_bak) 
				{
					if (batteryCheck)
					{
						int battery = myCommon.batteryValue;
						// Lower battery means slower spin. For example, 85% gives band 3, so a
						// revolution takes 1500 ms plus 0–299 ms.
						if (battery < 40) propSlowness = 5;
						else if (battery < 70) propSlowness = 4;
						else if (battery < 90) propSlowness = 3;
						else if (battery < 95) propSlowness = 2;
						else  propSlowness = 1;
						if (mProp_level_bak != propSlowness)
						{
							// Each propeller's rotation is rebuilt from 0 with its own random
							// duration, so the three do not spin in step.
							for(int i = 0; i<3; i++)
							{
								MyContent sub = get("propeller"+i);
								MyContent prop = sub.get("prop");
								prop.stopAnim();
								prop.removeAnim();
								prop.nowDegrees = 0;
								prop.addAnim(propSlowness * 500 + rand.nextInt(300));
								prop.getAnim(0).toRotate(360);
								prop.startAnim(true);
							}
							mProp_level_bak = propSlowness;
						}
					}
					mSecond_bak = second;
				}
			}

			// Runs once after start or after a preference change, then clears the flag.
			if(mSetting_flag) 
			{
				if (propCheck)
				{
					myPropeller0.visible = true;
					myPropeller1.visible = true;
					myPropeller2.visible = true;

					if (batteryCheck)
					{
						int battery = myCommon.batteryValue;
						if (battery < 40) propSlowness = 5;
						else if (battery < 70) propSlowness = 4;
						else if (battery < 90) propSlowness = 3;
						else if (battery < 95) propSlowness = 2;
						else  propSlowness = 1;
					}
					else
					{
						// Without battery mode, the speed preference maps 3→4, 6→3, 12→2 and 20→1;
						// any other value gives 5. The default "6" gives 3.
						switch(mProp_level)
						{
							case  3:	propSlowness = 4; break;
							case  6:	propSlowness = 3; break;
							case 12:	propSlowness = 2; break;
							case 20:	propSlowness = 1; break;
							default:	propSlowness = 5; break;
						}
					}

					for(int i = 0; i<3; i++)
					{
						MyContent sub = get("propeller"+i);
						MyContent prop = sub.get("prop");
						prop.stopAnim();
						prop.removeAnim();
						prop.nowDegrees = 0;
						prop.addAnim(propSlowness * 500 + rand.nextInt(300));
						prop.getAnim(0).toRotate(360);
						prop.startAnim(true);
					}
				}
				else
				{
					myPropeller0.visible = false;
					myPropeller1.visible = false;
					myPropeller2.visible = false;
				}
				int cloudSlowness = 0;
				// Cloud speed preference: the default "1" falls to slowness 5, so a crossing takes
				// 75000 ms plus 0–19999 ms.
				switch(mCloud_level)
				{
					case  3:	cloudSlowness = 4; break;
					case  5:	cloudSlowness = 3; break;
					case  7:	cloudSlowness = 2; break;
					case 10:	cloudSlowness = 1; break;
					default:	cloudSlowness = 5; break;
				}
				for(int i = 0; i<mCloud_ResId.length; i++)
				{
					myCloud[i].stopAnim();
					myCloud[i].removeAnim();  
					
					// Each cloud starts just past the left edge and moves to x = DW at a fixed y.
					// Cloud 0 gets y from −200 to −1 and the others from −100 to 299.
					myCloud[i].nowX = -myCloud[i].getWidth();
					if (i == 0) myCloud[i].nowY = rand.nextInt(200) -200;
					else		myCloud[i].nowY = rand.nextInt(400) -100;
					myCloud[i].addAnim(cloudSlowness * 15000 + rand.nextInt(20000));
					myCloud[i].getAnim(0).toMove(DW , myCloud[i].nowY);
					myCloud[i].startAnim(true);
				}

				mSetting_flag = false;
			}

			int hour = 0;
			// With the clock option off, the fixed hour from the timeofday preference is used
			// instead of the real hour.
			if (clockCheck)	hour = calendar.get(Calendar.HOUR_OF_DAY);
			else			hour = mHour;
			if (hour != mHour_bak) 
			{
				if(!m2day_flag)
				{
					trial();	//トライアルをだす
				}
				mfBg(hour);
				mfAir(hour);

				// Hours 9–14 show the propellers untinted; every other hour uses that hour's entry
				// in mProp_color.
				if (hour > 8 && 15  > hour)
				{
					myPropeller0.removeColorFilter();
					myPropeller1.removeColorFilter();
					myPropeller2.removeColorFilter();
				}
				else
				{
					myPropeller0.setColorFilter(mProp_color[hour]);
					myPropeller1.setColorFilter(mProp_color[hour]);
					myPropeller2.setColorFilter(mProp_color[hour]);
				}
				
				for (int i=0; i<myStar.length; i++) 
				{
					// Stars show for hours 19–5, and the moon for hours 20–4.
					if (hour > 18  || 6 > hour) myStar[i].visible = true;
					else myStar[i].visible = false;
				}
				if (hour > 19  || 5 > hour) myMoon.visible = true;
				else myMoon.visible = false;

				// The moon moves across the night: x steps by 60 from −20 at hour 20 to 460 at
				// hour 4, and y rises from mTop+120 to mTop+40 at hours 0 and 1, then falls again.
				switch(hour)
				{
					case 20:	myMoon.nowX = -20;  myMoon.nowY = mTop + 120; break;
					case 21:	myMoon.nowX =  40;  myMoon.nowY = mTop + 100; break;
					case 22:	myMoon.nowX = 100;  myMoon.nowY = mTop + 80; break;
					case 23:	myMoon.nowX = 160;  myMoon.nowY = mTop + 60; break;
					case 0:		myMoon.nowX = 220;  myMoon.nowY = mTop + 40; break;
					case 1:		myMoon.nowX = 280;  myMoon.nowY = mTop + 40; break;
					case 2:		myMoon.nowX = 340;  myMoon.nowY = mTop + 60; break;
					case 3:		myMoon.nowX = 400;  myMoon.nowY = mTop + 80;  break;
					case 4:		myMoon.nowX = 460;  myMoon.nowY = mTop + 100; break;
					default:	myMoon.nowX = 80;  myMoon.nowY = mTop + 80;  break;
				}

				for(int i = 0; i<mCloud_ResId.length; i++)
				{
					// Clouds are untinted for hours 8–16 and get a fixed tint for 7, 17, 18 and
					// 19; every other hour gets the night tint.
					if (8 <= hour && hour <= 16)    myCloud[i].removeColorFilter();
					else if (hour == 7)				myCloud[i].setColorFilter(-2106423);
					else if (hour == 17)        	myCloud[i].setColorFilter(-1253440);
					else if (hour == 18)        	myCloud[i].setColorFilter(-3967427);
					else if (hour == 19)			myCloud[i].setColorFilter(-10852522);
					else							myCloud[i].setColorFilter(-14269881);
				}

				// Same time-of-day index as mfBg, used for the turf image in column 3.
				int index = 0;
                if (hour == 7) index = 1;
                else if (8  <= hour && hour <= 16) index = 2;
                else if (hour == 17 || hour ==18)   index = 3;
				myTurf.removeAllImage();
				myTurf.addImage(mBg_ResId[index][3]);

                // Hour 16 gets the same tint that mfBg gives the hills.
                if (hour == 16) myTurf.setColorFilter(-3162485);
                else myTurf.removeColorFilter();

				// The cow shows only from hour 7 to hour 17.
				if (7 <= hour && hour <= 17) myCow.visible = true;
				else myCow.visible = false;
				
				mHour_bak = hour;
			}

			mXOffset = xOffset;
		}

		@Override
		public void touchAction(int action, int x, int y)
		{
			if (action == MotionEvent.ACTION_DOWN) 
			{
				// A tap on the cow restarts its frame sequence from the first added frame.
				if (isTouch("cow",x,y))
				{
					myCow.stopImage();
					myCow.nowImage = 0;
					myCow.startImage(true);
				}
			}
		}
		
		@Override
		public String prefName()
		{	
			return SHARED_PREFS_NAME;
		}

		@Override
		public void prefChangeAction(String key)
		{   
			// Every value is reloaded whichever key changed.
			clockCheck   = readBooleanData("checkbox_key");
			propCheck    = readBooleanData("checkbox_c2_key");
			batteryCheck = readBooleanData("checkbox_c2_key2");
			mHour        = readIntData("timeofday");
			// Empty strings are restored to their defaults before parsing, so parseInt below gets
			// a number for these keys.
			if      ("".equals(readStringData("preference_key2")))  	saveStringData("preference_key2", "1");
			if      ("".equals(readStringData("preference_c2_key3")))  saveStringData("preference_c2_key3", "6");
			mCloud_level = Integer.parseInt(readStringData("preference_key2"));
			mProp_level  = Integer.parseInt(readStringData("preference_c2_key3"));
			mSetting_flag = true;					

		}

		/*===========================================================
		 * create sky, stars, moon, clouds and background layers
		 *=========================================================*/
		public void mfSet()
		{
			set("Air");
			// The moon is set and fetched inside the star loop, so myMoon is assigned once the
			// loop runs.
			myAir = get("Air");
			for (int i=0; i<myStar.length; i++) 
			{            
				set("star"+i);
				myStar[i] = get("star"+i);
				myStar[i].setMoveTypeX(quart);
				set("moon");
				myMoon = get("moon");
				myMoon.setMoveTypeX(quart);
			}
			set("cloud");
			myCloudGroup = get("cloud");
			myCloudGroup.setMoveTypeX(quart);
			
			set("bg2");
			myBg[2] = get("bg2");
			myBg[2].setMoveTypeX(quart);
			set("bg1");
			myBg[1] = get("bg1");
			myBg[1].setMoveTypeX(half);
			set("bg0");
			myBg[0] = get("bg0");
		}
		/**
		 * Hour 7 maps to morning, 8–16 to noon, 17–18 to evening, and every other hour to night.
		 */
		public void mfBg(int hour)
		{
			int index = 0;
			if (hour == 7)   index = 1;    //morning
			else if (8  <= hour && hour <= 16) index = 2;    //noon
			else if (hour == 17 || hour == 18)    index = 3;    //evening 

			myBg[2].removeAllImage();
			myBg[2].addImage(mBg_ResId[index][2]);
			myBg[1].removeAllImage();
			myBg[1].addImage(mBg_ResId[index][1]);
			myBg[0].removeAllImage();
			myBg[0].addImage(mBg_ResId[index][0]);

			if (hour == 16)
			{
				int color = -3162485;
				myBg[2].setColorFilter(color);
				myBg[1].setColorFilter(color);
				myBg[0].setColorFilter(color);
			}
			else
			{
				myBg[2].removeColorFilter();
				myBg[1].removeColorFilter();
				myBg[0].removeColorFilter();
			}
			
		}
		/**
		 * create stars and moon
		 * 
		 *=========================================================*/
		public void mfStar()
		{
			Random rand = Rand;
			// A 4×4 bitmap with a blurred white circle of radius 1 at its center is drawn once and
			// added to every star under its own uid.
			Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			MaskFilter mf = new BlurMaskFilter(one, BlurMaskFilter.Blur.NORMAL);
			paint.setMaskFilter(mf);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(2, 2, one, paint);

			for (int i=0; i<myStar.length; i++) 
			{   
				myStar[i].removeImage(0);
				myStar[i].addImage(bitmap, uid);
				uid++;
				// Three animations: the two 100 ms steps that reStartAction targets to bright and
				// back, then a 2000–3999 ms third step.
				myStar[i].addAnim(100);
				myStar[i].addAnim(100);
				myStar[i].addAnim(2000 + rand.nextInt(2000));
			}
			 
			bitmap.recycle();
			myMoon.addImage(R.drawable.moon);
		}
		/**
		 * create sky gradient
		 * 
		 *=========================================================*/
		public void mfAir(int hour)
		{

			// The gradient runs from y 0 to 554; CLAMP keeps the bottom color for the rest of the
			// 1024-high bitmap.
			Bitmap bitmap = Bitmap.createBitmap(DW, DH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			Shader mShader = new LinearGradient(
					0, 0, 0, 554, mAir_color[hour][0], mAir_color[hour][1], Shader.TileMode.CLAMP);
			paint.setShader(mShader);
			canvas.drawRect(0, 0, DW, DH, paint);
			myAir.removeImage(0);
			myAir.addImage(bitmap, uid);
			uid++;
			
			bitmap.recycle();
		}
		/**
		 * create clouds
		 * 
		 *=========================================================*/
		public void mfCloud(int hour)
		{
			Random rand = Rand;
			for(int i = 0; i<mCloud_ResId.length; i++)
			{
				myCloudGroup.set("cloud"+i);
				myCloud[i] = myCloudGroup.get("cloud"+i);
				myCloud[i].addImage(mCloud_ResId[i]);

				myCloud[i].nowX = -myCloud[i].getWidth();
				if (i == 0) myCloud[i].nowY = rand.nextInt(200) -200;
				else		myCloud[i].nowY = rand.nextInt(400) -100;
				// These 40000–59999 ms crossings last only until the first frame, where
				// mSetting_flag rebuilds them from the cloud setting.
				myCloud[i].addAnim(40000 + rand.nextInt(20000));
				myCloud[i].getAnim(0).toMove(DW , myCloud[i].nowY);
				myCloud[i].startAnim(true);
			}
		}
		/**
		 * create makeProp[Start]
		 * 
		 *=========================================================*/
		public void mfMakeProp(String setName, int Index, float Move_type)
		{
			// Row per propeller index: 0 uses the plain images, 1 the _b12 set and 2 the _b26 set.
			int mProp_ResId[][] = {
				{
						R.drawable.propeller_post,
						R.drawable.propeller,
						R.drawable.propeller_core
				},{
						R.drawable.propeller_post_b12,
						R.drawable.propeller_b12,
						R.drawable.propeller_core_b12
				},{
						R.drawable.propeller_post_b26,
						R.drawable.propeller_b26,
						R.drawable.propeller_core_b26
				}
			};
			// Per index: setBasePoint x and y, prop x and y, then core x and y; the values shrink
			// with the index to match the smaller image sets.
			float mProp_pt[][] = {
					{
					176f, 162f, -154f, -150f, 8f, -1f
					},{
					120f, 111f, -103f, -100f, 7f, 0f
					},{
					76.5f, 70.5f, -62f, -60f, 6f, 1f
					}
			};

			Random rand = Rand;

			
			set(setName);
			MyContent main = get(setName);
			main.setMoveTypeX(Move_type);
			main.set("post");
			main.set("prop");
			main.set("core");
			MyContent post = main.get("post");
			MyContent prop = main.get("prop");
			MyContent core = main.get("core");

			post.addImage(mProp_ResId[Index][0]);
			prop.addImage(mProp_ResId[Index][1]);
			core.addImage(mProp_ResId[Index][2]);
			prop.stopAnim();
			prop.setBasePoint(mProp_pt[Index][0], mProp_pt[Index][1]);
			prop.nowX = mProp_pt[Index][2];
			prop.nowY = mProp_pt[Index][3];
			core.nowX = mProp_pt[Index][4];
			core.nowY = mProp_pt[Index][5];
			prop.nowDegrees = 0;
			// This 1000–1999 ms spin lasts until roopAction's first settings pass replaces it.
			prop.addAnim(1000 + rand.nextInt(1000));
			prop.getAnim(0).toRotate(360);
			prop.startAnim(true);
			if (Index == 0)
			{
				set("turf");
				myTurf = get("turf");
				myTurf.addImage(R.drawable.turf_noon);
			}

		}
		
		@Override
		public void trialFunc()
		{
			
			if(new BillingPreferencesEdit(getApplicationContext()).readProductIdStatus("subscriptions001"))
			{
				m2day_flag = false;     //購入済み
			}
			else
			{
				Random rand = Rand;
				int iconid        = R.drawable.icon;
				String app_name   = getResources().getString(R.string.app_name);
				String msg_title  = getResources().getString(R.string.trial_title);
				String msg_text   = getResources().getString(R.string.trial_message);
				String msg_ticker = getResources().getString(R.string.trial_url);
				setTaskBarMessage(iconid, app_name, msg_title , msg_text , msg_ticker );
				
				// Outside preview, a set alert is cleared one time in ten, so the check service is
				// started again now and then.
				if (!isPreview() && isAlert && rand.nextInt(10) == 0) isAlert = false;
				
				if (!isAlert)
				{
					isAlert = true;
					Intent intent = new Intent(getApplicationContext(), MyHTTPCheckIntentService.class);
					getApplicationContext().startService(intent);
				}

				// On the first run without a subscription since start, preferences are reset to
				// the defaults; the flag then blocks further resets.
				if(!m2day_flag)
				{
					saveBooleanData("checkbox_key", true);
					saveBooleanData("checkbox_c2_key", true);
					saveBooleanData("checkbox_c2_key2", true);
					saveIntData("timeofday", 12);
					saveStringData("preference_key2", "1");
					saveStringData("preference_c2_key3", "6");
				}
				
				m2day_flag = true;
			}
		}

		public void FreeVerBannerWV()
		{
		    // JavaScript is enabled with JsObj exposed as "JsObject", so the page can send the
		    // broadcasts that JsObj defines.
		    WV.wv.getSettings().setJavaScriptEnabled(true);
		    JsObj jo = new JsObj();
		    WV.wv.addJavascriptInterface(jo , "JsObject");
		    WV.wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    WV.wv.setWebViewClient(new WebViewClient() {
		    	// Set on a load error so that onPageFinished does not open the banner activity
		    	// after a failed load.
		    	boolean wvFlag = false;
		    	
		    	@Override
				public void onPageFinished(WebView view, String url) {
		    		if(!wvFlag)
		    		{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClassName(getApplicationContext(), getPackageName()+ ".FreeVerBanner");
						// A missing activity is ignored, so the load just ends without showing
						// anything.
						try {
						 startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
		    		}	
				}
		    	@Override
	             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    		// Clearing the shared WebView lets ReceiverSC build a new one on a later
		    		// STATUS_CODE broadcast.
		    		WV.wv = null;
		    
		    		wvFlag = true;
		    		return;
		         }
		     });
		    
		    // The device language and package name are sent as query parameters.
		    String lang = getResources().getConfiguration().locale.getLanguage();
		    String url = "https://banner.example/index.php?packagename=" + getPackageName()+"&lang="+ lang;
		    WV.wv.loadUrl(url);
		}
		/**
		 * Each page call sends a broadcast whose action is prefixed with the package name;
		 * BillingOpen passes its argument as the "itemkey" extra.
		 */
		public class JsObj
	    {
	        @JavascriptInterface
	        public void ActivityClose()
	        {
	        	Wind.this.sendBroadcast(new Intent(getPackageName()+ ".BANNER_CLOSE"));
	        }

	        @JavascriptInterface
	        public void SettingOpen()
	        {   
	        	Wind.this.sendBroadcast(new Intent(getPackageName()+ ".SETTING_OPEN"));
	        }

	        @JavascriptInterface
	        public void BillingOpen(String key)
	        {   
	        	Intent intent = new Intent(getPackageName()+ ".BILLING_OPEN");
	        	intent.putExtra("itemkey", key);
	        	Wind.this.sendBroadcast(intent);
	        }
	        
	    }	
	}
}
