/*
 * Shows per-file action menus for exported video, audio and image files and runs the chosen
 * action. Each Create*Dialog fills the same list layout from a string array through
 * ListAppAdapter. It maps the tapped row index to play, share, delete, rename or details, then
 * closes the menu. Delete and rename first ask for confirmation in an AlertDialog and then report
 * to the caller's Handler: what 2 with the list position after a delete, and what 1 with a map of
 * index, name and path after a rename. renameFile does the same rename but cancels a given dialog
 * instead of messaging a handler.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.util.HashMap;

public class Share {

	/**
	 * 弹出视频选择文本框
	 */
	public static void CreateVideoDialog(final Context context,
			final String path, final Handler handler, final int position,
			final Activity activity) {
		// The row indices in the switch below follow the entry order of video_dialog_message1: 0
		// plays, 1 shares, 2 deletes, 3 renames and 4 shows details. The array's length sets how
		// many rows appear, and reordering it changes which action each row runs.
		final Dialog dlg = new Dialog(context, R.style.Transparent);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.export_share_dialog);
		ListView listView = (ListView) window
				.findViewById(R.id.export_share_listview);
		final String[] message = context.getResources().getStringArray(
				R.array.video_dialog_message1);
		ListAppAdapter loAdapter = new ListAppAdapter(message, context);
		listView.setAdapter(loAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg,
					long id) {
				switch (arg) {
				case 0:
					Intent intent = new Intent("android.intent.action.VIEW");
					String type = "video/*";
					intent.setDataAndType(Uri.parse("file://" + path), type);
					context.startActivity(intent);
					EdLog.e("cxs", "播放=file://" + path);

					break;
				case 1:

					// The last argument tells Tools.shareMedia the media kind: 0 here for video,
					// and 1 in the audio menu.
					Tools.shareMedia(path, activity, 0);
					break;
				case 2:
					deleteFile(path, context, position, handler);
					break;
				case 3:
					executeRenameFile(context, path, position, handler);
					break;
				case 4:
					detailDialog(context, path);
					break;
				default:
					break;
				}
				// The menu is dismissed after every row, including delete and rename, whose
				// confirmation dialogs are separate windows that stay open on their own.
				dlg.dismiss();
			}
		});

	};

	/**
	 * 弹出音频选择窗口
	 */
	public static void CreateAudioDialog(final Context context,
			final String path, final Handler handler, final int position,
			final Activity activity) {
		final Dialog dlg = new Dialog(context, R.style.Transparent);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.export_share_dialog);
		ListView listView = (ListView) window
				.findViewById(R.id.export_share_listview);
		final String[] message = context.getResources().getStringArray(
				R.array.audio_dialog_message);
		ListAppAdapter loAdapter = new ListAppAdapter(message, context);
		listView.setAdapter(loAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg,
					long id) {
				switch (arg) {
				case 0:
					Intent intent = new Intent("android.intent.action.VIEW");
					String type = "audio/*";
					intent.setDataAndType(Uri.parse("file://" + path), type);
					context.startActivity(intent);
					break;
				case 1:
					Tools.shareMedia(path, activity, 1);
					break;
				case 2:
					deleteFile(path, context, position, handler);
					break;

				case 3:
					executeRenameFile(context, path, position, handler);
					break;
				case 4:
					detailDialog(context, path);
					break;
				default:
					break;
				}
				dlg.dismiss();
			}
		});

	}

	/**
	 * 弹出图片选择窗口
	 */
	public static void CreateImageDialog(final Context context,
			final String path, final Handler handler, final int position,
			final Activity activity) {

		final Dialog dlg = new Dialog(context, R.style.Transparent);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.export_share_dialog);
		ListView listView = (ListView) window
				.findViewById(R.id.export_share_listview);
		final String[] message = context.getResources().getStringArray(
				R.array.picture_dialog_message);
		ListAppAdapter loAdapter = new ListAppAdapter(message, context);
		listView.setAdapter(loAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg,
					long id) {
				// There is no case 1 here, so a tap on the second row falls to default and only
				// closes the menu; rows 2 to 4 use the same indices as the other menus.
				switch (arg) {
				case 0:
					Intent intent = new Intent("android.intent.action.VIEW");
					String type = "image/*";
					intent.setDataAndType(Uri.parse("file://" + path), type);
					context.startActivity(intent);
					break;
				case 2:
					deleteFile(path, context, position, handler);
					break;

				case 3:
					executeRenameFile(context, path, position, handler);
					break;
				case 4:
					detailDialog(context, path);
					break;
				default:
					break;
				}
				dlg.dismiss();
			}
		});
	}

	/**
	 * Renames the file at filePath after the user confirms a new name, and cancels dlg only when
	 * the rename succeeds. When the file does not exist, no dialog is shown at all.
	 */
	public static void renameFile(final String filePath,
			final Context context, final Dialog dlg) {
		final File file = new File(filePath);
		final String path = filePath;
		final String oldName = Tools.getNameFromPath(path);

		if (file.exists()) {
			AlertDialog.Builder renameDialog = new AlertDialog.Builder(context);
			renameDialog.setTitle(context.getResources()
					.getString(R.string.rename));
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_rename_view, null);
			renameDialog.setView(view);
			final EditText renameEt = (EditText) view
					.findViewById(R.id.fileNameTv);

			renameEt.setFocusable(true);
			// The field is prefilled with the current name as returned by Tools.getNameFromPath.
			renameEt.setText(oldName);
			renameDialog.setPositiveButton(
					context.getResources().getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Write permission, a non-blank name and the rename result are checked
							// in that order, and each failure ends with its own toast. The blank
							// check trims the text, but the untrimmed text goes into the new name.
							if (file.canWrite()) {
								if (!renameEt.getText().toString().trim()
										.equals("")) {
									// The new path keeps the original directory and extension. For
									// /sdcard/out/clip.mp4 with input holiday, firstPath is
									// /sdcard/out/ and lastName is .mp4, which gives
									// /sdcard/out/holiday.mp4. Input holiday.mp4 already ends in
									// .mp4, so it is used unchanged.
									String firstPath = path.substring(0,
											path.lastIndexOf("/") + 1);
									String lastName = path.substring(path
											.lastIndexOf("."));
									String newPath = null;
									if (renameEt.getText().toString()
											.endsWith(lastName)) {
										newPath = firstPath
												+ renameEt.getText().toString();
									} else {
										newPath = firstPath
												+ renameEt.getText().toString()
												+ lastName;
									}
									// renameTo reports failure by returning false rather than
									// throwing, and that result selects the success or failure
									// toast.
									boolean isSuccess = file.renameTo(new File(
											newPath));
									if (isSuccess) {

										String name = renameEt.getText()
												.toString();
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.rename_success)
														+ " " + newPath,
												Toast.LENGTH_SHORT).show();
										dlg.cancel();
									} else {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.rename_fail),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											context,
											context.getResources()
													.getString(
															R.string.input_cannot_empty),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.no_write),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			// Cancel has no listener, so it only closes the rename dialog.
			renameDialog.setNegativeButton(
					context.getResources().getString(R.string.cancel), null);

			renameDialog.create();
			renameDialog.show();
		}
	}

	/**
	 * Shows the file name, taken from the path by Tools.getNameFromPath, and the full path in a
	 * dialog with one button. Nothing is read from the file itself.
	 */
	public static void detailDialog(final Context context, final String path) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.detail);
		StringBuffer message = new StringBuffer();
		message.append(context.getString(R.string.file_name));
		message.append(Tools.getNameFromPath(path) + "\n");
		message.append(context.getString(R.string.file_path));
		message.append(path + "\n");
		dialog.setMessage(message);
		dialog.setNegativeButton(R.string.sure, null);
		dialog.show();
	}

	public static void deleteFile(final String path, final Context context,
			final int position, final Handler handler) {
		final File deleteFile = new File(path);
		// The confirmation is offered only for a writable file; otherwise the no-write toast
		// appears at once.
		if (deleteFile.canWrite()) {
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
			deleteDialog.setTitle(R.string.sure_delete);
			deleteDialog.setMessage(R.string.sure_delete_file);
			deleteDialog.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The deletion runs on a new thread, and the Handler carries the
							// result back. The message is sent only when the file still exists and
							// delete returns true, so the caller receives nothing when deletion
							// fails.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (deleteFile.exists() && deleteFile.delete()) {
										Message msg = new Message();
										msg.what = 2;
										// obj carries the caller's row position, boxed as an
										// Integer. what 2 marks a deletion, as distinct from the 1
										// sent after a rename.
										msg.obj = position;
										
										
										handler.sendMessage(msg);
									}
								}
							}).start();
						}
					});
			deleteDialog.setNegativeButton(R.string.cancel, null);
			deleteDialog.create();
			deleteDialog.show();
		} else {
			Toast.makeText(context, R.string.no_write, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Uses the same checks and the same new-path building as renameFile. On success it posts what
	 * 1 to the handler and then shows the toast, instead of cancelling a dialog.
	 */
	private static void executeRenameFile(final Context context,
			final String path, final int currentPos, final Handler handler) {
		final File file = new File(path);
		if (file.exists()) {
			AlertDialog.Builder renameDialog = new AlertDialog.Builder(context);
			renameDialog.setTitle(context.getString(R.string.rename));
			View v = LayoutInflater.from(context).inflate(
					R.layout.dialog_rename_view, null);
			renameDialog.setView(v);
			final EditText renameEt = (EditText) v.findViewById(R.id.fileNameTv);
			renameEt.setFocusable(true);
			renameEt.setText(Tools.getNameFromPath(path));
			renameDialog.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (file.canWrite()) {
								if (!renameEt.getText().toString().trim()
										.equals("")) {
									String firstPath = path.substring(0,
											path.lastIndexOf("/") + 1);
									String lastName = path.substring(path
											.lastIndexOf("."));
									String newPath = null;
									if (renameEt.getText().toString()
											.endsWith(lastName)) {
										newPath = firstPath
												+ renameEt.getText().toString();
									} else {
										newPath = firstPath
												+ renameEt.getText().toString()
												+ lastName;
									}
									boolean isSuccess = file.renameTo(new File(
											newPath));
									if (isSuccess) {
										String name = renameEt.getText()
												.toString();
										Message msg = new Message();
										msg.what = 1;
										// All values are strings. index is the position as decimal
										// text, name is the text as typed (which may lack the
										// extension that the path gained), and path is the full
										// new path.
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("index", Integer
												.toString(currentPos));
										map.put("name", name);
										map.put("path", newPath);
										msg.obj = map;

										handler.sendMessage(msg);
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.rename_success)
														+ " " + newPath,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.rename_fail),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											context,
											context.getResources()
													.getString(
															R.string.input_cannot_empty),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.no_write),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			renameDialog.setNegativeButton(R.string.cancel, null);
			renameDialog.create();
			renameDialog.show();
		}
	}

	/**
	 * Supplies one row per string for the action menus. The item id equals the position, which is
	 * the index the menu click listeners switch on.
	 */
	public static class ListAppAdapter extends BaseAdapter {

		private final Context context;
		private final String[] message;

		class ViewHolder {
			TextView text_name;
		}

		public final int getCount() {
			return message.length;
		}

		public final Object getItem(int position) {
			return message[position];
		}

		public final long getItemId(int position) {
			return position;
		}

		public ListAppAdapter(String[] message, Context context) {
			this.context = context;
			this.message = message;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A row is inflated and its TextView cached in a ViewHolder tag
			// only when convertView is null; otherwise the cached holder is reused and only the
			// text is replaced.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.export_share_dialog_item, null);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.share_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imformation = message[position];
			holder.text_name.setText(imformation);
			return convertView;
		}
	}
}
