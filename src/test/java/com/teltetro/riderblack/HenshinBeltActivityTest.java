/*
 * Robolectric tests, in landscape unless a test overrides it, for the belt screen's intro,
 * henshin, interstitial timing, sharing, ringtone list, back handling, exit screen and crash
 * handler. setUp gives every sound a length of 2000 ms, so idle() can move the main looper's clock
 * past a sound's end and past delayed tasks. Shown interstitials are counted from log lines tagged
 * "Ads", and analytics hits are read from lines tagged "GAv4".
 */
package com.teltetro.riderblack;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetro.riderblack.util.DataCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HenshinBeltActivityTest {

	/**
	 * This resolver belongs to the test application, which the activities share, so settings and
	 * media rows they write are read back through it.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void setUp() {
		// The host decodes no sound: every data source plays for two seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/**
	 * setup() takes the activity through create, start, resume and visible before it is returned.
	 */
	private static HenshinBeltActivity start() {
		return Robolectric.buildActivity(HenshinBeltActivity.class).setup().get();
	}

	/**
	 * Advances the main looper's clock by millis and runs every posted or delayed task that falls
	 * due in that span.
	 */
	private static void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Waiting 2000 ms, the length setUp gives every sound, brings the belt back to idle and makes
	 * it tappable again.
	 */
	private static void henshin(HenshinBeltActivity activity) {
		activity.imgLogo.performClick();
		idle(2000);
	}

	/**
	 * InterstitialAd.show writes one "Ads" log line each time, so the count equals the number of
	 * interstitials shown.
	 */
	private static int interstitialsShown() {
		return ShadowLog.getLogsForTag("Ads").size();
	}

	/**
	 * Idle means all three colour images sit at alpha 125. During a henshin, red is raised to 255.
	 */
	private static void assertIdle(HenshinBeltActivity activity) {
		assertEquals(125, activity.imColorRed.getImageAlpha());
		assertEquals(125, activity.imColorGreen.getImageAlpha());
		assertEquals(125, activity.imColorBlue.getImageAlpha());
	}

	@Test
	public void startOpensBeltScreenTurnsRotationOnAndSendsScreenView() {
		// Rotation is switched off first, so the later value of 1 shows that the activity turned
		// it on.
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.teltetro.riderblack");
		assertEquals(HenshinBeltActivity.class.getName(), launch.getComponent().getClassName());

		HenshinBeltActivity activity = start();
		assertIdle(activity);
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
		// Tracker.send logs "id hittype: screen", so matching the end of the message leaves out
		// the tracking id.
		assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.endsWith("screenview: Black Belt"));
	}

	@Test
	public void landscapeIntroAndBannerWaitForTheirTurn() {
		// The activity is only created, not started or shown, so the animations and the banner
		// load it posts have not yet run.
		ActivityController<HenshinBeltActivity> controller = Robolectric.buildActivity(HenshinBeltActivity.class)
				.create();
		HenshinBeltActivity activity = controller.get();
		assertSame(activity.animFadeInRight, activity.imgRight.getAnimation());
		assertEquals(View.GONE, activity.imgLeft.getVisibility());
		assertFalse(activity.imgLogo.hasOnClickListeners());
		assertEquals(View.GONE, activity.adView.getVisibility());
		// Once drawn, the animations run to their ends and the banner loads.
		controller.start().resume().visible();
		assertEquals(View.VISIBLE, activity.imgLeft.getVisibility());
		assertTrue(activity.imgLogo.hasOnClickListeners());
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
	}

	@Test
	@Config(qualifiers = "port")
	public void portraitHidesHalvesAndDisablesRing() {
		HenshinBeltActivity activity = start();
		assertEquals(View.GONE, activity.imgRight.getVisibility());
		assertEquals(View.GONE, activity.imgLeft.getVisibility());
		assertFalse(activity.imgLogo.isEnabled());
		assertNull(activity.mp);
	}

	@Test
	public void henshinPlaysSoundAnimatesAndReturnsToIdle() {
		HenshinBeltActivity activity = start();
		// Everything below is checked straight after the tap, before the looper runs any task.
		activity.imgLogo.performClick();
		assertTrue(activity.mp.isPlaying());
		assertFalse(activity.imgLogo.isEnabled());
		assertSame(activity.animRotate, activity.imgLogo.getAnimation());
		assertEquals(255, activity.imColorRed.getImageAlpha());

		idle(2000);
		assertTrue(activity.imgLogo.isEnabled());
		assertNull(activity.imgLogo.getAnimation());
		assertIdle(activity);
	}

	@Test
	public void interstitialShowsOnceTenSecondsAfterHenshin() {
		HenshinBeltActivity activity = start();
		henshin(activity);
		// henshin already waited 2000 ms, so this reaches 11900 ms after the tap, or 9900 ms after
		// the sound ended. The next 100 ms reaches exactly 10000 ms after the sound ended.
		idle(9900);
		assertEquals(0, interstitialsShown());
		idle(100);
		assertEquals(1, interstitialsShown());

		// A second henshin followed by 10000 ms adds no new show, so the same activity shows its
		// interstitial only once.
		henshin(activity);
		idle(10000);
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void tapBackOrDestroyCancelsPendingInterstitial() {
		ActivityController<HenshinBeltActivity> tapped = Robolectric.buildActivity(HenshinBeltActivity.class).setup();
		henshin(tapped.get());
		// Timeline: the first tap is at 0, its sound ends at 2000 and its interstitial would fall
		// due at 12000. The second tap is at 7000, its sound ends at 9000 and its interstitial
		// would fall due at 19000. At 17000 nothing has shown, so the second tap cancelled the
		// first pending interstitial.
		idle(5000);
		henshin(tapped.get());
		idle(8000);
		assertEquals(0, interstitialsShown());
		// Destroyed without back, as by a rotation: after the sound, and while it plays.
		tapped.destroy();

		// Back comes before this activity's interstitial falls due. The idle(12000) below passes
		// that due time too.
		HenshinBeltActivity closed = start();
		henshin(closed);
		closed.onBackPressed();

		// Destroyed straight after the tap with no idle, so the sound is still playing. The 12000
		// ms wait passes every due time above, including the one at 19000.
		ActivityController<HenshinBeltActivity> playing = Robolectric.buildActivity(HenshinBeltActivity.class).setup();
		playing.get().imgLogo.performClick();
		playing.destroy();
		idle(12000);
		assertEquals(0, interstitialsShown());
	}

	@Test
	public void shareOpensChooserWithText() {
		HenshinBeltActivity activity = start();
		activity.findViewById(R.id.rl_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Black Henshin Belt", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Henshin Belt"));
	}

	@Test
	public void ringtoneButtonOpensListAndTapSetsRingtone() throws Exception {
		HenshinBeltActivity activity = start();
		activity.findViewById(R.id.rl_ringtone).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The belt screen must have set left_in as the enter transition when it opened the list.
		assertEquals(R.anim.left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		RingtoneActivity ringtones = Robolectric.buildActivity(RingtoneActivity.class, intent).setup().get();

		ListView list = ringtones.listRingtone;
		assertEquals(DataCollection.nameRingtone.length, list.getAdapter().getCount());
		// Row 0 exists because setup() lays out the list.
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.tv_name);
		assertEquals(DataCollection.nameRingtone[0], name.getText().toString());

		// The click runs setRingtone(0) synchronously, so the default ringtone and the toast are
		// already set on the next line.
		shadowOf(list).performItemClick(0);
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(ringtones, RingtoneManager.TYPE_RINGTONE);
		// The bytes stored at the new default ringtone URI must equal henshin_sound, the sound
		// behind entry 0.
		assertArrayEquals(ringtones.getResources().openRawResource(R.raw.henshin_sound).readAllBytes(),
				resolver.openInputStream(uri).readAllBytes());
		assertEquals("Kamen Rider Black is now the ringtone", ShadowToast.getTextOfLatestToast());

		ringtones.onBackPressed();
		assertTrue(ringtones.isFinishing());
		assertEquals(R.anim.right_in, shadowOf(ringtones).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void ringtoneThatCannotBeSavedLeavesRingtoneAsItWas() {
		// No resource has id 0, so openRawResource fails. DataCollection's arrays are static, so
		// the finally block restores the entry for the other tests.
		DataCollection.soundRingtone[0] = 0;
		try {
			RingtoneActivity ringtones = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
			shadowOf(ringtones.listRingtone).performItemClick(0);
			// The ringtone setting was never written, so it reads back as null.
			assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
			assertEquals("Could not set Kamen Rider Black as the ringtone", ShadowToast.getTextOfLatestToast());
		} finally {
			DataCollection.soundRingtone[0] = R.raw.henshin_sound;
		}
	}

	@Test
	public void backRestoresIdleStopsSoundAndCloses() {
		HenshinBeltActivity activity = start();
		activity.imgLogo.performClick();
		// Back is pressed while the henshin sound is still playing.
		activity.onBackPressed();
		assertIdle(activity);
		assertTrue(activity.imgLogo.isEnabled());
		assertNull(activity.mp);
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void finishAllClosesEveryBeltScreen() {
		HenshinBeltActivity first = start();
		HenshinBeltActivity second = start();
		// finishAll is static and is expected to finish every live belt activity.
		HenshinBeltActivity.finishAll();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void exitActivityClosesAtOnce() {
		assertTrue(Robolectric.buildActivity(ExitActivity.class).setup().get().isFinishing());
	}

	@Test
	@Config(shadows = HenshinBeltActivityTest.RecordingDebug.class)
	public void crashHandlerDumpsHeapOnlyOnOutOfMemoryPrintsEveryTraceAndPassesItOn() {
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// Set before the activities start, so the handler they install is expected to pass
		// exceptions on to this one. Two starts with one dump and two passed-on exceptions show
		// that a second start does not chain the handler twice.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		start();
		start();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is captured with autoflush and restored in the finally block, even if the
		// handler throws.
		System.setErr(new PrintStream(printed, true));
		try {
			handler.uncaughtException(Thread.currentThread(), new OutOfMemoryError("heap"));
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("other"));
		} finally {
			System.setErr(err);
		}
		// Only the OutOfMemoryError produces a heap dump.
		assertEquals(List.of("/sdcard/dump.hprof"), RecordingDebug.dumps);
		assertTrue(printed.toString().contains("OutOfMemoryError: heap"));
		assertTrue(printed.toString().contains("IllegalStateException: other"));
		assertEquals(2, passedOn.size());
	}

	// The host writes no heap dump: this records the ones asked for.
	@Implements(Debug.class)
	public static class RecordingDebug {
		static final List<String> dumps = new ArrayList<String>();

		@Implementation
		protected static void dumpHprofData(String fileName) {
			dumps.add(fileName);
		}
	}
}
