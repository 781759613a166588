/*
 * Exercises the settings screen with a camera of generated frames, or with no camera at all.
 * open() starts SettingActivity and waits until the resolution spinner holds two modes, which only
 * happens after the screen has heard from the camera. Each command button reports back through an
 * alert dialog. The saved resolution index lives in the DefaultResolution preferences.
 */
package com.solrilia.newdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private ActivityController<SettingActivity> controller;
	private SettingActivity setting;

	/**
	 * Clears the camera property so the next test starts without a camera.
	 */
	@After
	public void noCamera() {
		Frames.noCamera();
	}

	private Spinner open() throws Exception {
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		setting = controller.get();
		Spinner spinner = (Spinner) setting.findViewById(R.id.spin_Resolution);
		Frames.waitFor(() -> spinner.getCount() == 2);
		return spinner;
	}

	private void click(int id) {
		setting.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) setting.findViewById(id)).setText(text);
	}

	/**
	 * Null until any alert dialog has been shown.
	 */
	private static String dialog() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == null ? null : shadowOf(latest).getMessage().toString();
	}

	/**
	 * After the message appears, 300 ms more must pass with no later dialog replacing it.
	 */
	private static void expectDialog(String message) throws Exception {
		Frames.waitFor(() -> message.equals(dialog()));
		Frames.run(300);
		assertEquals(message, dialog());
	}

	@Test
	public void spinnerListsTheCameraModesWithTheSavedChoice() throws Exception {
		Frames.camera(1);
		// Built but not created, only to reach the preferences, so the saved index 1 is in place
		// before open() starts the screen.
		setting = Robolectric.buildActivity(SettingActivity.class).get();
		setting.getSharedPreferences("DefaultResolution", 0).edit().putInt("DefaultResolution", 1).commit();
		Spinner spinner = open();
		assertEquals("640*480", spinner.getItemAtPosition(0));
		assertEquals("320*240", spinner.getItemAtPosition(1));
		assertEquals(1, spinner.getSelectedItemPosition());

		// Index 5 is past the two modes, so refreshing selects the first mode.
		setting.getSharedPreferences("DefaultResolution", 0).edit().putInt("DefaultResolution", 5).commit();
		click(R.id.btn_GetResolution);
		Frames.run(300);
		assertEquals(0, spinner.getSelectedItemPosition());
	}

	@Test
	public void nameAndPasswordAreCheckedBeforeSending() throws Exception {
		Frames.camera(1);
		open();
		// The name field is still empty here.
		click(R.id.setting_button_nameid);
		expectDialog("设置名称不能为空！");
		// Seven characters is one short of the eight the password check needs.
		type(R.id.setting_text_passwordid, "1234567");
		click(R.id.setting_button_passwordid);
		expectDialog("密码不能少于8位！");
		type(R.id.setting_text_nameid, "cvw-garden");
		click(R.id.setting_button_nameid);
		expectDialog("设置成功");
	}

	@Test
	public void commandsFailWithoutTheCamera() throws Exception {
		// No camera is set up here, so even a plain restart command fails.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(R.id.setting_button_restartid);
		expectDialog("设置失敗");
		// A frame rate is given, yet without a camera the resolution command still gets the error.
		type(R.id.setting_text_frameid, "30");
		click(R.id.setting_button_resolutionid);
		expectDialog("错误的分辨率或者帧率！");
	}

	@Test
	public void commandsWorkAgainWhenTheScreenComesBack() throws Exception {
		Frames.camera(1);
		open();
		// A full stop and restart cycle; a command sent after it must still reach the camera.
		controller.pause().stop().restart().start().resume();
		click(R.id.setting_button_clear_passwordid);
		expectDialog("设置成功");
	}

	@Test
	public void resolutionNeedsAFrameRateAndIsSaved() throws Exception {
		Frames.camera(1);
		Spinner spinner = open();
		// Chooses the second mode, 320*240; on success its index 1 is saved.
		spinner.setSelection(1);
		click(R.id.setting_button_resolutionid);
		expectDialog("错误的分辨率或者帧率！");
		type(R.id.setting_text_frameid, "30");
		click(R.id.setting_button_resolutionid);
		expectDialog("设置成功");
		assertEquals(1, setting.getSharedPreferences("DefaultResolution", 0).getInt("DefaultResolution", 0));

		// With the camera gone, a refresh and a resend end in the general failure message, not the
		// input error.
		Frames.noCamera();
		click(R.id.btn_GetResolution);
		Frames.run(300);
		click(R.id.setting_button_resolutionid);
		expectDialog("设置失敗");
	}
}
