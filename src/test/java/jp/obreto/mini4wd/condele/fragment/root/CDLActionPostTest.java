/*
 * Robolectric tests for the ACTION tab's post rows, run through CDLPostSteps helpers. action opens
 * the tab and a row is tapped; a photo is picked from the gallery or taken with the camera, and
 * enter returns the post or edit activity that follows. That activity's list is filled by row
 * position or type, posted, then ended by finish with a result code. The posted item is opened
 * again from the PIT tab, and its detail text and photo count are checked. Other tests cover the
 * premium gate on events, permission requests, and a photo sheet tap reaching only the activity
 * that showed it.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.next;
import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLDiaryDetailFragment;
import jp.obreto.mini4wd.condele.fragment.detail.CDLMachineDetailFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostCircuitFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMachineFragment;
import jp.obreto.mini4wd.condele.fragment.search.CDLSearchTagFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostCircuitManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;

import static jp.obreto.mini4wd.condele.fragment.root.CDLPostSteps.*;

@RunWith(RobolectricTestRunner.class)
public class CDLActionPostTest
{
	@Test
	public void postsAMachineWithPhotosNameDescriptionAndTags()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 1);
		// Row 1 needs a photo before its post screen starts, so one is picked before enter.
		cropFromGallery(root, 800, 600);
		FragmentActivity post = enter(root);
		Fragment editor = shown(post);
		tapRow(editor, 2);
		// Row 2 of the editor adds a second photo, taller than wide; detail later expects 2
		// photos.
		cropFromGallery(post, 600, 800);
		// no name yet: the editor refuses
		tapInRow(editor, 12, R.id.common_button_cell_button);
		assertEquals(post.getString(R.string.the_machine_name_is_required_field), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tapRow(editor, 4);
		type(post, "Green Bolt");
		tapRow(shown(post), 6);
		type(post, "Built for the slope.");
		// Row 11 is tapped once for each tag, and the two tags later show in order.
		tapRow(shown(post), 11);
		type(post, "slope");
		tapRow(shown(post), 11);
		type(post, "green");
		String shownThere = rows(shown(post));
		assertTrue(shownThere, shownThere.contains("Green Bolt") && shownThere.contains("slope"));
		tapInRow(shown(post), 12, R.id.common_button_cell_button);
		finish(root, post, 100);
		// Row 2 of the PIT machine list is opened, where the new machine is expected.
		Fragment detail = open(root, pit(root, R.id.pit_buttons_machine), 2);
		// the stand-in holds the machine with both photos and its tags
		assertTrue(detail instanceof CDLMachineDetailFragment);
		String shownThere2 = rows(detail);
		assertTrue(shownThere2, shownThere2.contains("Green Bolt\n") && shownThere2.contains("Built for the slope.")
			&& shownThere2.contains("slope\ngreen\n"));
		assertEquals(2, photos(detail));
	}

	@Test
	public void takesAPhotoAndCropsItToThePostSize() throws Exception
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 3);
		// sheet(0) picks the camera; the capture intent is then read back to get its output uri.
		sheet(0);
		// the camera writes its picture where the app asked
		ShadowActivity.IntentForResult camera = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The 1200 by 900 picture is served from the uri the app gave the camera, so the app reads
		// it as the camera's output.
		shadowOf(root.getContentResolver()).registerInputStream(out, new FileInputStream(picture(root, 1200, 900).getPath()));
		// away and back wrap receiveResult so the result arrives while the root is not resumed, as
		// when the camera app is in front.
		away(root);
		shadowOf(root).receiveResult(camera.intent, Activity.RESULT_OK, null);
		back(root);
		File file = crop(root);
		// the app's cropper wrote the picture in the post size; the app read it and removed it
		assertEquals(640, cropped.getWidth());
		assertEquals(480, cropped.getHeight());
		assertFalse(file.exists());
		FragmentActivity post = enter(root);
		assertTrue(shown(post) instanceof CDLPostCircuitFragment);
		// The circuit manager holds the one cropped photo for the post screen.
		assertEquals(1, CDLPostCircuitManager.sharedManager().getCircuit().images.size());
	}

	@Test
	public void postsAPart()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 2);
		cropFromGallery(root, 800, 600);
		FragmentActivity post = enter(root);
		tapType(shown(post), 2);
		type(post, "Gold gear");
		tapType(shown(post), 4);
		type(post, "4:1 ratio.");
		tapType(shown(post), 7);
		type(post, "gear");
		post(shown(post));
		finish(root, post, 100);
		Fragment detail = open(root, pit(root, R.id.pit_buttons_part), 2);
		String shownThere = rows(detail);
		assertTrue(shownThere, shownThere.contains("Gold gear\n") && shownThere.contains("4:1 ratio.") && shownThere.contains("gear\n"));
	}

	@Test
	public void postsACircuit()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 3);
		cropFromGallery(root, 800, 600);
		FragmentActivity post = enter(root);
		tapType(shown(post), 2);
		cropFromGallery(post, 800, 600);
		post(shown(post));
		// Posting with no name shows the required-field alert; the fields are then filled and
		// posted again.
		assertEquals(post.getString(R.string.the_circuit_name_is_required_field), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tapType(shown(post), 4);
		type(post, "Home track");
		tapType(shown(post), 6);
		type(post, "Three lanes.");
		tapType(shown(post), 9);
		type(post, "indoor");
		post(shown(post));
		finish(root, post, 100);
		Fragment detail = open(root, pit(root, R.id.pit_buttons_circuit), 2);
		String shownThere = rows(detail);
		assertTrue(shownThere, shownThere.contains("Home track\n") && shownThere.contains("Three lanes.") && shownThere.contains("indoor\n"));
		assertEquals(2, photos(detail));
	}

	@Test
	public void attachesPartsFromANewPhotoByTagAndFromMyPit()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 1);
		cropFromGallery(root, 800, 600);
		FragmentActivity post = enter(root);
		tapType(shown(post), 4);
		type(post, "Parts test");
		// a new part from a photo
		tapType(shown(post), 9);
		tapRow(shown(post), 2);
		cropFromGallery(post, 800, 600);
		tapType(shown(post), 2);
		type(post, "Spur gear");
		post(shown(post));
		// Posting the new part returns to the machine editor, and the next attachment waits for
		// that.
		waitUntil(() -> shown(post) instanceof CDLPostMachineFragment);
		// a part found by its tag
		tapType(shown(post), 9);
		tapRow(shown(post), 1);
		settle(1000);
		// The search result with roller in it is picked, then the type 1 row is tapped.
		tapText(shown(post), "roller");
		tapType(shown(post), 1);
		// a part of my pit: the one just posted
		tapType(shown(post), 9);
		tapRow(shown(post), 0);
		settle(1000);
		tapType(shown(post), 2);
		String editor = rows(shown(post));
		assertTrue(editor, editor.contains("Spur gear") && editor.contains("Low-friction roller"));
		post(shown(post));
		finish(root, post, 100);
		// the machine's parts, each opened from its detail
		CDLMachineDetailFragment detail = (CDLMachineDetailFragment)open(root, pit(root, R.id.pit_buttons_machine), 2);
		String parts = "";
		// Each of the three parts is opened through the detail's callback, called with a null
		// view, and its first text line is kept. The back press between them returns to the
		// detail. The part from my pit is the one posted here, so Spur gear shows twice.
		for (int i = 0; i < 3; i++)
		{
			detail.machineDetailAdapter_onPart(null, i);
			settle(1500);
			parts += rows(shown(root)).split("\n")[0] + ",";
			root.onBackPressed();
			settle(500);
		}
		assertEquals("Spur gear,Low-friction roller,Spur gear,", parts);
	}

	@Test
	public void theEventRowRefusesARacerWithoutPremium()
	{
		CDLRootActivity root = action();
		// The latest alert is kept so that an unchanged one after the tap means no new dialog
		// showed.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tapRow(shown(root), 6);
		// no photo sheet, no post screen: posting events is for premium racers
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(root).getNextStartedActivity());
		assertTrue(shown(root) instanceof CDLActionFragment);
	}

	@Test
	public void postsADiaryWithMoodTagsAndALinkedMachine()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 7);
		cropFromGallery(root, 800, 600);
		FragmentActivity post = enter(root);
		post(shown(post));
		assertEquals(post.getString(R.string.the_diary_title_is_required_field), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tapType(shown(post), 4);
		type(post, "First run");
		tapType(shown(post), 6);
		type(post, "Won two heats.");
		tapInType(shown(post), 8, R.id.post_diary_mood_sad_base);
		tapType(shown(post), 20);
		type(post, "race");
		// a machine found by its tag
		tapType(shown(post), 10);
		tapType(shown(post), 2);
		((CDLSearchTagFragment)shown(post)).searchTag_onEnterTag(null, "speed");
		settle(1500);
		tapType(shown(post), 1);
		// The diary in the manager holds a mood of 3 after the mood button tapped above.
		assertEquals(3, CDLPostDiaryManager.sharedManager().getDiary().mood);
		post(shown(post));
		finish(root, post, 100);
		// Diaries are opened at row 3 of the PIT list, not row 2 as for other post types.
		CDLDiaryDetailFragment detail = (CDLDiaryDetailFragment)open(root, pit(root, R.id.pit_buttons_diary), 3);
		String shownThere = rows(detail);
		assertTrue(shownThere, shownThere.contains("First run\n") && shownThere.contains("Won two heats.") && shownThere.contains("race\n"));
		// the linked machine, the first one tagged "speed" (seed: Green Leaf), opens from the diary
		detail.diaryDetailAdapter_onMachine(null, 0);
		settle(1500);
		assertTrue(rows(shown(root)), rows(shown(root)).startsWith("Green Leaf\n"));
	}

	@Test
	public void editsMyProfileAndDeletesItsIcon()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 5);
		FragmentActivity edit = enter(root);
		tapInType(shown(edit), 0, R.id.edit_profile_head_icon);
		cropFromGallery(edit, 400, 400);
		tapInType(shown(edit), 0, R.id.edit_profile_head_cover_edit);
		cropFromGallery(edit, 800, 250);
		tapType(shown(edit), 2);
		type(edit, "Dana");
		tapType(shown(edit), 4);
		type(edit, "New to the hobby.");
		post(shown(edit));
		// The profile editor ends with RESULT_CANCELED, yet the account still holds the new icon
		// and cover, which the asserts below read.
		finish(root, edit, Activity.RESULT_CANCELED);
		// the profile the app read back from the stand-in, as the PIT header shows it
		CDLRacer me = CDLAccountManager.accountManager().getRacer();
		assertTrue(me.imageIcon.identity > 0 && me.imageCover.identity > 0);
		selectTab(root, "PIT");
		String header = rows(shown(root));
		assertTrue(header, header.contains("Dana\n") && header.contains("New to the hobby."));

		selectTab(root, "ACTION");
		tapRow(shown(root), 5);
		edit = enter(root);
		tapInType(shown(edit), 0, R.id.edit_profile_head_icon);
		// sheet(2) removes the icon: after posting it is null, while the cover stays.
		sheet(2);
		post(shown(edit));
		finish(root, edit, Activity.RESULT_CANCELED);
		me = CDLAccountManager.accountManager().getRacer();
		assertNull(me.imageIcon);
		assertTrue(me.imageCover.identity > 0);
	}

	@Test
	public void createsATeam()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 4);
		FragmentActivity edit = enter(root);
		post(shown(edit));
		assertEquals(edit.getString(R.string.the_team_name_is_required_field), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tapInType(shown(edit), 0, R.id.edit_profile_head_icon);
		cropFromGallery(edit, 400, 400);
		tapType(shown(edit), 2);
		type(edit, "Night Owls");
		tapType(shown(edit), 4);
		type(edit, "We race after work.");
		post(shown(edit));
		finish(root, edit, 100);
		Fragment team = open(root, pit(root, R.id.pit_buttons_team), 2);
		String shownThere = rows(team);
		assertTrue(shownThere, shownThere.contains("Night Owls\n") && shownThere.contains("We race after work."));
	}

	@Test
	public void aSheetTapReachesOnlyTheScreensOfTheActivityThatShowedIt()
	{
		CDLRootActivity root = action();
		tapRow(shown(root), 1);
		cropFromGallery(root, 800, 600);
		// the post screen in a second window: the ACTION tab under it stays resumed
		FragmentActivity post = (FragmentActivity)jp.obreto.mini4wd.condele.CDLTestSupport.next(root);
		while (shadowOf(root).getNextStartedActivityForResult() != null);
		tapRow(shown(post), 2);
		sheet(1);
		// one gallery, started for the post screen's photo row; the ACTION tab did not take the tap
		int picks = 0;
		for (ShadowActivity.IntentForResult started; (started = shadowOf(root).getNextStartedActivityForResult()) != null; )
		{
			// Only pick intents are counted; exactly one shows that the ACTION tab did not also
			// act on the tap.
			picks += Intent.ACTION_PICK.equals(started.intent.getAction()) ? 1 : 0;
		}
		assertEquals(1, picks);
	}

	@Test
	public void asksForTheCameraAndPhotosAndTellsWhenRefused()
	{
		CDLRootActivity root = action();
		String[] asked = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", Manifest.permission.CAMERA};
		// All three permissions are denied up front, so each tap on row 1 asks for them.
		shadowOf(root.getApplication()).denyPermissions(asked);
		// The first round refuses and the second allows, each answering all three permissions
		// alike.
		for (int answer : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED})
		{
			tapRow(shown(root), 1);
			// the system's permission dialog, answered for all three
			ShadowActivity.IntentForResult request = shadowOf(root).getNextStartedActivityForResult();
			assertEquals(java.util.Arrays.asList(asked), java.util.Arrays.asList(request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
			away(root);
			shadowOf(root).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {answer, answer, answer}));
			back(root);
		}
		// refused: the error; allowed: the photo sheet
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(sheet).getItems().length);
		assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
			&& root.getString(R.string.post_error_permission).equals(String.valueOf(shadowOf((AlertDialog)d).getMessage()))));
	}
}
