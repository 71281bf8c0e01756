package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaDatabaseTest {

	private static MediaDatabase project(String... paths) {
		MediaDatabase db = new MediaDatabase("/out/", "/work/");
		for (String path : paths) {
			db.addClip(path);
		}
		return db;
	}

	@Test
	public void timelineAcrossTrimmedClips() {
		MediaDatabase db = project("/d/a.mp4", "/d/b.JPG", "/d/c.mov");
		ArrayList<MediaClip> clips = db.getClipArray();
		assertEquals(VideoEditData.VIDEO_TYPE, clips.get(0).mediaType);
		assertEquals(VideoEditData.IMAGE_TYPE, clips.get(1).mediaType);
		assertEquals(2, clips.get(2).index);
		// 视频时长在播放时得到，图片有默认时长
		clips.get(0).duration = 10000;
		clips.get(2).duration = 8000;
		clips.get(0).updateTrimDuration(2000, 7000);
		clips.get(1).duration = 3000;
		clips.get(2).updateTrimDuration(1000, 0);

		assertEquals(5000, clips.get(0).getAvailableDuration());
		assertEquals(7000, clips.get(2).getAvailableDuration());
		assertEquals(0, db.getDuration(0));
		assertEquals(5000, db.getDuration(1));
		assertEquals(8000, db.getPreviousClipsDuration(2));
		assertEquals(15000, db.getTotalDuration());

		// 播放到最后一个片段之后没有当前片段
		db.setCurrentClip(1);
		assertSame(clips.get(1), db.getClip());
		db.setToNextClip();
		assertEquals(2, db.getCurrentClipIndex());
		db.setToNextClip();
		assertNull(db.getClip());
	}

	@Test
	public void convertType() {
		assertEquals(-1, project().getConvertType());
		MediaDatabase db = project("/d/a.mp4");
		MediaClip clip = db.getClipArray().get(0);
		clip.duration = 10000;
		assertEquals(1, db.getConvertType());
		clip.updateTrimDuration(1000, 4000);
		assertEquals(0, db.getConvertType());

		clip.setFilterMode(2);
		assertEquals(1, db.getConvertType());
		clip.setFilterMode(0);
		clip.setMuteMode(1);
		assertEquals(1, db.getConvertType());
		clip.setMuteMode(0);
		db.addBGM("/m/song.mp3", 0, 5000, 5000, false);
		assertEquals(1, db.getConvertType());
		db.deleteBGM(db.getBGM());
		clip.AddText("Hi", 30, 0, 100, 100, 0, 320, 240, 320, 480, 640, 480, 0, 1000);
		assertEquals(1, db.getConvertType());

		assertEquals(1, project("/d/a.png").getConvertType());
		MediaDatabase two = project("/d/a.mp4", "/d/b.mp4");
		two.getClipArray().get(0).updateTrimDuration(1000, 4000);
		assertEquals(1, two.getConvertType());
	}

	@Test
	public void textsDoNotOverlapAndLeaveBlankRegions() {
		MediaClip clip = project("/d/a.mp4").getClipArray().get(0);
		clip.duration = 10000;
		assertEquals(0, clip.getTextList().size());
		TextEntity late = clip.AddText("later", 30, 3, 160, 120, 0, 320, 240, 320, 480, 640, 480, 6000, 8000);
		TextEntity early = clip.AddText("early text", 30, 1, 160, 120, 0, 320, 240, 320, 480, 640, 480, 1000, 3000);
		assertNull(clip.AddText("overlap", 30, 1, 160, 120, 0, 320, 240, 320, 480, 640, 480, 2500, 6500));
		assertNull(clip.AddText("empty", 30, 1, 160, 120, 0, 320, 240, 320, 480, 640, 480, 4000, 4000));
		// 紧接着的文字可以加
		TextEntity touching = clip.AddText("next", 30, 1, 160, 120, 0, 320, 240, 320, 480, 640, 480, 3000, 4000);

		assertEquals(3, clip.getTextList().size());
		assertSame(early, clip.getTextList().get(0));
		assertNotEquals(early.TextId, late.TextId);
		assertNotEquals(early.png_path, late.png_path);
		assertTrue(early.png_path.startsWith("/work/"));
		assertTrue(early.text_width > late.text_width && early.text_height > 0);

		assertSame(early, clip.findText(1500));
		assertSame(touching, clip.findText(3500));
		assertNull(clip.findText(5000));

		// 以片段裁剪后的长度为限
		clip.updateTrimDuration(0, 9000);
		assertEquals(gaps(0, 1000, 4000, 6000, 8000, 9000), clip.getBlankRegion());

		// 改了时间后仍按开始时间排序
		late.start_time = 0;
		late.end_time = 500;
		clip.updateText(late);
		assertSame(late, clip.getTextList().get(0));
		assertEquals(gaps(500, 1000, 4000, 9000), clip.getBlankRegion());
	}

	private static ArrayList<HashMap<String, String>> gaps(int... times) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < times.length; i += 2) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("start", String.valueOf(times[i]));
			map.put("end", String.valueOf(times[i + 1]));
			list.add(map);
		}
		return list;
	}

	@Test
	public void backgroundMusicAddUpdateDelete() {
		MediaDatabase db = project("/d/a.mp4");
		assertNull(db.getBGM());
		db.addBGM("/m/song.mp3", 0, 60000, 60000, false);
		db.updateTrimMusicInfo();
		assertEquals(0, db.getBackgroundMusicTrimorNot());

		SoundEntity music = db.getBGM();
		music.start_time = 5000;
		music.end_time = 20000;
		db.updateBGM(music);
		db.updateTrimMusicInfo();
		assertEquals(1, db.getBackgroundMusicTrimorNot());
		assertEquals(1, db.getBackgroundMusicZeroFill());

		// 项目在 Intent 中传递后音乐仍在
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableData", db);
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle copy = parcel.readBundle(getClass().getClassLoader());
		parcel.recycle();
		MediaDatabase back = (MediaDatabase) copy.getSerializable("serializableData");
		assertEquals(15000, back.getBGM().end_time - back.getBGM().start_time);
		assertEquals("/d/a.mp4", back.getClipArray().get(0).path);

		back.deleteBGM(back.getBGM());
		assertNull(back.getBGM());

		// 单个转码任务的音乐 (TestAddBGMActivity)
		ProjectDatabase job = new ProjectDatabase("/d/a.mp4", "/out/", "/work/");
		assertTrue(job.getOutputFilePath().matches("/out/Vid_\\d+\\.mp4"));
		assertTrue(job.getProcessedPicFilePath().startsWith("/work/"));
		job.addBGM("/m/song.mp3", 1000, 3000, 3000, false);
		job.updateTrimMusicInfo();
		assertEquals(1, job.mProjdata.backgroundMusicTrim);
		job.deleteBGM(job.getBGM());
		assertNull(job.mProjdata.backgroundMusic);
	}
}
