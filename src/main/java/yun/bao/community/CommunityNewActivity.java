/*
 * Composes either a new community post or a reply to one, depending on the "flag" extra, with
 * optional face images inline and up to five uploaded pictures. Each picture is picked from the
 * camera or the gallery, compressed and Base64-encoded into tp, then uploaded at once by a
 * PageTask. Its returned URL is stored in imgList next to the local URI. Publishing runs a second
 * PageTask whose onPreExecute copies the title and the HTML-converted content into mTitle and mCon
 * on the UI thread. doInBackground then posts them as JSON with the stored remote URLs, and
 * onPostExecute parses the reply and either shows the outcome or closes the screen.
 */
package yun.bao.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.CommunitySort;
import model.Dal;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONStringer;

import utils.ScoreManager;

import yun.bao.Base64Coder;
import yun.bao.R;
import yun.bao.Tool;
import yun.bao.member.LoginActivity;
import yun.bao.view.CustomProgressDialog;

/**
 * Shares its fields with the inner PageTask, ImageAdapter and watcher classes; the UI thread
 * writes tp, uploadFilePath, mTitle and mCon before a task starts, and the background thread reads
 * them.
 */
public class CommunityNewActivity extends Activity {
	/**
	 * True while the face grid is shown; only the face button's listener flips it, so it always
	 * matches the panel's visibility.
	 */
	private boolean FACE_LAYOUT = false;
	/**
	 * Operation codes passed to PageTask; each one picks one request builder in doInBackground and
	 * one result parser in onPostExecute.
	 */
	private static final int OPT_UPLOAD = 101;
	private static final int OPT_ADDCOMMUNITY = 102;
	private static final int OPT_ADDREPLY = 103;
	/**
	 * One map per uploaded picture, with "local" holding the picked URI string and "remote" the
	 * server's reply; a list index equals the tag of that picture's thumbnail.
	 */
	private ArrayList<HashMap<String, String>> imgList = new ArrayList<HashMap<String, String>>();
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final File PHOTO_DIR = new File(
			android.os.Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");
	private TextView btnPublish, tv_sum;
	private LinearLayout img_layout;
	EditText etTitle, etCon;
	/**
	 * tp holds the Base64 text of the last picked image until upLoad sends it; mTitle and mCon are
	 * the snapshots taken just before a publish request.
	 */
	private String tp, mTitle, mCon, toUnameStr, uploadFilePath;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Pattern for the createTime field sent with both new posts and replies.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	CommunitySort sort;
	/**
	 * Stays 0 for a new post; a nonzero value read in the REPLY branch makes the publish button
	 * send a reply instead.
	 */
	private int communityId = 0;
	/**
	 * Left at 0 when the reply target is the logged-in member.
	 */
	int toMemberId = 0;
	private ImageView iv_picture;
	private File mCurrentPhotoFile;
	private  String OPT_TYPE;
	/**
	 * Classpath resource paths of the face images; a grid position indexes this array for both the
	 * cell picture and the img tag inserted into the content.
	 */
	private String[] mFaceIds = new String[] { "/assets/face1.png",
			"/assets/face2.png", "/assets/face3.png", "/assets/face4.png",
			"/assets/face5.png", "/assets/face6.png", "/assets/face7.png",
			"/assets/face8.png", "/assets/face9.png", "/assets/face10.png",
			"/assets/face11.png", "/assets/face12.png", "/assets/face13.png",
			"/assets/face14.png", "/assets/face15.png", "/assets/face16.png",
			"/assets/face17.png", "/assets/face18.png" };


	/**
	 * Wires every listener here, but only after the login check, so a logged-out user is forwarded
	 * to the login screen and gets an inert layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_new);
		etTitle = (EditText) findViewById(R.id.etTitle);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		etCon = (EditText) findViewById(R.id.etCon);
		// Caps content at 800 characters and keeps the tv_sum counter current on every edit.
		etCon.addTextChangedListener(new EditTextMaxLengthWatcher(800, etCon));
		// The caller must always supply the "flag" extra, because it is compared with equals below
		// without a null check.
		OPT_TYPE = getIntent().getStringExtra("flag");

		// Builds the reply prefix, for example "abc" becomes "回复@abc:"; the REPLY branch prefills
		// it and the publish check compares against it.
		if (getIntent().getStringExtra("toUname") != null) {
			toUnameStr = "回复@" + getIntent().getStringExtra("toUname") + ":";
		}

		Dal d = new Dal(this.getBaseContext());
		// A member id of -1 means nobody is logged in.
		if (d.getMemberId() == -1) {
			Tool.forwardTarget(CommunityNewActivity.this, LoginActivity.class);
			Tool.makeText(this, "亲，需要登录才可以发表内容哦。");
			return;
		}
		// A reply aimed at the current member keeps toMemberId at 0.
		if (d.getMemberId() != getIntent().getIntExtra("toMemberId", 0)) {
			toMemberId = getIntent().getIntExtra("toMemberId", 0);
		}

		// A new post needs the serialized sort, whose sortId is sent later; when sort.isScore is 1
		// the sort's score value is checked first.
		if (OPT_TYPE.equals("ADD")) {
			sort = (CommunitySort) getIntent().getSerializableExtra("sort");
			etCon.setHint("发表内容");
			if (sort.isScore == 1) {
				ScoreManager sm = new ScoreManager(this);
				sm.checkScord(sort.score);
			}
		} else if (OPT_TYPE.equals("REPLY")) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.title_layout);
			ll.setVisibility(View.GONE);
			communityId = getIntent().getIntExtra("communityId", 0);
			if (toUnameStr != null) {
				etCon.setText(toUnameStr);
				etCon.setSelection(toUnameStr.length());
			} else {
				etCon.setHint("回复内容");
			}
		}

		// 图片存放布局
		img_layout = (LinearLayout) findViewById(R.id.img_layout);

		// 表情容器
		final FrameLayout face_layout = (FrameLayout) findViewById(R.id.face_layout);
		// 表情按钮
		ImageView iv_face = (ImageView) findViewById(R.id.iv_face);
		iv_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Closing the panel toggles the soft keyboard back so typing can resume; opening
				// it hides the keyboard of the focused view first so the two don't overlap.
				if (FACE_LAYOUT) {
					// 关闭键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					face_layout.setVisibility(View.GONE);
					FACE_LAYOUT = false;
				} else {
					if (CommunityNewActivity.this.getCurrentFocus() != null) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(
										CommunityNewActivity.this
												.getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
					}

					face_layout.setVisibility(View.VISIBLE);
					FACE_LAYOUT = true;
				}
			}
		});

		this.btnPublish = (TextView) findViewById(R.id.btnPublish);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty content, then a missing title for a new post, and
				// only then the network request.
				if (etCon.getText().toString().trim().equals("")) {
					Tool.makeText(CommunityNewActivity.this, "亲,内容不能为空哦.");
				} else if (communityId == 0) {
					if (etTitle.getText().toString().trim().equals("")) {
						Tool.makeText(CommunityNewActivity.this, "亲,标题不能为空哦.");
					}else{
						startProgressDialog("正在发布...");
						String url = Tool.API_DOMAIN
								+ "/Community.svc/AddCommunity";
						PageTask task = new PageTask(OPT_ADDCOMMUNITY);
						task.execute(url);
					}
				} else {
					// Content equal to the untouched prefix counts as empty; when there is no
					// prefix, equals(null) is false and the check passes.
					if (etCon.getText().toString().trim().equals(toUnameStr)) {
						Tool.makeText(CommunityNewActivity.this, "亲,内容不能为空哦.");
					} else {
						startProgressDialog("正在发布...");
						String url = Tool.API_DOMAIN
								+ "/v1_1/Community.svc/AddReply";
						PageTask task = new PageTask(OPT_ADDREPLY);
						task.execute(url);
					}

				}
			}
		});

		// 拍摄照片，上传图片
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		iv_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops picking once five pictures have uploaded; a pick still in flight is not
				// counted.
				if (imgList.size() < 5) {
					doPickPhotoAction();
				} else {
					Tool.makeText(CommunityNewActivity.this, "亲,一次发布图片不能超过5张哦.");
				}

			}
		});
		// 表情
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Resolves the img src written below as a classpath resource, the same paths
				// ImageAdapter shows.
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable d = Drawable.createFromStream(getClass()
								.getResourceAsStream(source), null);
						// The bounds must be set, or the drawable would draw at zero size and the
						// face would not show.
						d.setBounds(0, 0, d.getIntrinsicWidth(),
								d.getIntrinsicHeight());
						return d;

					}
				};

				// fromHtml turns the img tag into a single image-spanned character that is
				// appended at the end of the text, not at the cursor; Html.toHtml in onPreExecute
				// turns it back into an img tag with the same path.
				CharSequence cs = Html.fromHtml("<img src='"
						+ mFaceIds[position] + "'/>", imageGetter, null);
				etCon.getText().append(cs);

			}
		});
	}

	/**
	 * Reuses a dialog that is already open, and the message is set only on creation, so a later
	 * call keeps the old text until stopProgressDialog clears the field.
	 */
	private void startProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	/**
	 * 
	 * 关闭进度条
	 */
	private void stopProgressDialog() {
		// Nulling the field makes the next startProgressDialog build a fresh dialog with its own
		// message.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 返回上一页
	 */
	public void toBack(View v) {
		finish();
	}

	/**
	 * 拍摄图片
	 */
	private void doPickPhotoAction() {
		// Item 0 launches the camera and item 1 the gallery; both hand their result to
		// onActivityResult.
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
		choices = new String[2];
		choices[0] = "拍照";
		choices[1] = "相册中选择";
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("选择附件");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						switch (which) {
						case 0: {
							// With no mounted external storage, picking the camera silently does
							// nothing.
							if (Environment.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED)) {
								cameraMethod();
							}
							break;
						}
						case 1: {
							doPickPhotoFromGallery();
						}
						}

					}
				});

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 相机拍照
	 */
	private void cameraMethod() {
		// EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile, which the
		// CAMERA_WITH_DATA branch reads back; the name uses the yyyyMMddHHmmss pattern plus
		// ".jpg".
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		
		String strImgPath = Environment.getExternalStorageDirectory()
				.toString()
				+ "/DCIM/Camera/";// 存放照片的文件夹
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date())
				+ ".jpg";// 照片命名
		mCurrentPhotoFile = new File(strImgPath);
		if (!mCurrentPhotoFile.exists()) {
			mCurrentPhotoFile.mkdirs();// 创建照片的存储目录
		}
		mCurrentPhotoFile = new File(strImgPath, fileName);// 给新照的照片文件命名
		Uri uri = Uri.fromFile(mCurrentPhotoFile);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(
				android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, CAMERA_WITH_DATA);

	}

	/**
	 * 相册选择
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Any content provider offering images can answer; if none exists, the exception is
			// swallowed and nothing happens.
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored, so no upload starts.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				try {
					if (data != null) {
						ContentResolver resolver = getContentResolver();
						Uri originalUri = data.getData();
						// Both branches decode the full bitmap, re-encode it as JPEG at quality
						// 60, Base64-encode the bytes into tp, and post them to UploadPicture.
						if (originalUri != null) {
							Bitmap photo = MediaStore.Images.Media.getBitmap(
									resolver, originalUri);

							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 60,
									stream);
							byte[] b = stream.toByteArray();
							tp = new String(Base64Coder.encodeLines(b));
							startProgressDialog("正在上传...");
							String url = Tool.API_DOMAIN
									+ "/Community.svc/UploadPicture";
							PageTask task = new PageTask(OPT_UPLOAD);
							task.execute(url);
							// Set after execute, yet still seen by onPostExecute, which runs later
							// on this same UI thread.
							uploadFilePath=originalUri.toString();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case CAMERA_WITH_DATA:
				try {
					// Reads the file named in cameraMethod; any decode failure is only logged, so
					// no upload or dialog starts.
					Uri uri = Uri.fromFile(mCurrentPhotoFile);
					Bitmap photo = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
					byte[] b = stream.toByteArray();
					tp = new String(Base64Coder.encodeLines(b));
					startProgressDialog("正在上传...");
					String url = Tool.API_DOMAIN
							+ "/Community.svc/UploadPicture";
					PageTask task = new PageTask(OPT_UPLOAD);
					task.execute(url);
					uploadFilePath=uri.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 生成图片
	 */
	private void createImg(String fileSrc, final int tag) {
		try {
			// fileSrc is the "local" URI string from imgList; if decoding fails, no thumbnail is
			// added but the imgList entry stays.
			Bitmap photo = MediaStore.Images.Media.getBitmap(
					getContentResolver(), Uri.parse(fileSrc));
			ImageView img = new ImageView(this);
			img.setPadding(10, 2, 10, 2);
			// The thumbnail is always scaled to 60x60, whatever the source's aspect ratio.
			Bitmap tmpPhoto = Bitmap.createScaledBitmap(photo, 60, 60, true);
			img.setImageBitmap(tmpPhoto);
			img.setClickable(true);
			img_layout.addView(img);
			// The tag is the imgList index; the delete handler relies on it staying in step with
			// the list.
			img.setTag(tag);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int i = (Integer) v.getTag();
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							CommunityNewActivity.this);
					builder.setMessage("确认删除吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// i is an int, so this removes by index; after that every
									// later index shifts down by one.
									imgList.remove(i);
									
									// Rebuilds all thumbnails so the tags match the shifted
									// indexes; deleting tag 1 of three gives tags 0 and 1, and the
									// former tag 2 becomes 1.
									img_layout.removeAllViews();
									for (int j = 0; j < imgList.size(); j++) {
										createImg(imgList.get(j).get("local"), j);
									}
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 表情
	class ImageAdapter extends BaseAdapter {
		/**
		 * Shows one cell per face path; clicks are handled by the grid listener in onCreate.
		 */
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mFaceIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(40, 40));
				// The id is set only on newly created cells, so recycled views keep the id of the
				// position that created them.
				imageView.setId(position + 1000);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			} else {
				imageView = (ImageView) convertView;
			}

			// Reloads the face drawable from the classpath on every bind, including for recycled
			// views.
			Drawable da = Drawable.createFromStream(getClass()
					.getResourceAsStream(mFaceIds[position]), null);
			imageView.setImageDrawable(da);
			return imageView;
		}

	}

	/**
	 * One instance serves one operation; opt chooses the request built in the background and the
	 * way onPostExecute reads the response.
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		int opt = 0;

		public PageTask(int flag) {
			this.opt = flag;
		}

		@Override
		protected void onPreExecute() {
			// The views are read here on the UI thread so that doInBackground never touches them;
			// uploads need neither field.
			if (opt != OPT_UPLOAD) {
				mTitle = etTitle.getText().toString();
				mCon = Tool.FilterHtml(Html.toHtml(etCon.getText()));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// An unknown opt returns "", which makes onPostExecute do nothing.
			String s = "";
			if (opt == OPT_UPLOAD) {
				s = upLoad(params[0]);
			} else if (opt == OPT_ADDCOMMUNITY) {
				s = addCommunity(params[0]);
			} else if (opt == OPT_ADDREPLY) {
				s = addReply(params[0]);
			}

			return s;
		}

		// 上传图片
		protected String upLoad(String url) {
			String s = "";
			try {
				HttpPost request = new HttpPost(url);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				Dal dal = new Dal(getBaseContext());

				// The body has the shape {"picture":{"memberID":id,"data":tp}}; tp holds Base64
				// text with line breaks from encodeLines.
				JSONStringer stringer = new JSONStringer().object()
						.key("picture").object().key("memberID")
						.value(dal.getMemberId()).key("data").value(tp)
						.endObject().endObject();
				StringEntity entity = new StringEntity(stringer.toString());
				request.setEntity(entity);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity2 = response.getEntity();
				// The response is read one byte at a time, each byte appended as one char; on any
				// exception the method returns "" and onPostExecute reports the failure.
				StringBuffer b = new StringBuffer();
				if (entity2 != null) {
					InputStream instream = entity2.getContent();
					int ch;
					while ((ch = instream.read()) != -1) {
						b.append((char) ch);
					}
				}
				s = b.toString();
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		// 发布动态
		protected String addCommunity(String url) {
			String s = "";
			try {
				HttpPost request = new HttpPost(url);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				Dal dal = new Dal(getBaseContext());

				JSONStringer m = new JSONStringer();
				m.object();
				m.key("community");
				m.object();
				// Only the title is URL-encoded; the content is sent as the filtered HTML from
				// onPreExecute.
				m.key("title").value(URLEncoder.encode(mTitle));
				m.key("memberID").value(dal.getMemberId());
				m.key("con").value(mCon);
				m.key("communitySortId").value(sort.sortId);
				m.key("createTime").value(df.format(new Date()));
				m.key("status").value(1);
				m.key("picture");

				// The picture array lists the "remote" values in upload order and is empty when no
				// picture was added.
				m.array();
				for (int i = 0; i < imgList.size(); i++) {
					m.value(imgList.get(i).get("remote"));
				}
				m.endArray();

				m.endObject();
				m.endObject();
				StringEntity entity = new StringEntity(m.toString());
				request.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity2 = response.getEntity();
				StringBuffer b = new StringBuffer();
				if (entity2 != null) {
					InputStream instream = entity2.getContent();
					int ch;
					while ((ch = instream.read()) != -1) {
						b.append((char) ch);
					}
				}
				s = b.toString();
				httpClient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		// 发布回复
		protected String addReply(String url) {
			String s = "";
			try {
				HttpPost request = new HttpPost(url);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				Dal dal = new Dal(getBaseContext());

				JSONStringer m = new JSONStringer();
				m.object();
				m.key("reply");
				m.object();
				m.key("communityId").value(communityId);
				m.key("memberId").value(dal.getMemberId());
				m.key("con").value(mCon);
				m.key("createTime").value(df.format(new Date()));
				m.key("status").value(1);
				m.key("toMemberId").value(toMemberId);
				// The reply target comes straight from the launching intent's "toReplyId" extra,
				// read here on the background thread.
				m.key("toReplyId")
						.value(getIntent().getIntExtra("toReplyId", 0)); // 默认为0
				m.key("picture"); // 动态的图片链接
				m.array();
				for (int i = 0; i < imgList.size(); i++) {
					m.value(imgList.get(i).get("remote"));
				}
				m.endArray();

				m.endObject();
				m.endObject();

				StringEntity entity = new StringEntity(m.toString());
				request.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity2 = response.getEntity();
				StringBuffer b = new StringBuffer();
				if (entity2 != null) {
					InputStream instream = entity2.getContent();
					int ch;
					while ((ch = instream.read()) != -1) {
						b.append((char) ch);
					}
				}
				s = b.toString();
				httpClient.getConnectionManager().shutdown();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String method = "";
				JSONObject jsonObject;
				int s;
				if (opt == OPT_UPLOAD) {
					method = "UploadPictureResult";
					// The server answers {"UploadPictureResult": value}, where "-1" marks failure
					// and anything else is stored as the remote URL.
					String remote = new JSONObject(result).getString(method);
					// 返回 URL 不等于-1
					if (!remote.equals("-1")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("local", uploadFilePath);
						map.put("remote", remote);
						// Adding the entry first makes size minus one the new index, which becomes
						// the thumbnail's tag.
						imgList.add(map);
						//TAG 为 list 的下标
						createImg(uploadFilePath, imgList.size() - 1);
						stopProgressDialog();
						Tool.makeText(getApplicationContext(),
								"上传成功.");
					} else {
						stopProgressDialog();
						Tool.makeText(getApplicationContext(), "上传失败.");
					}

				} else if (opt == OPT_ADDCOMMUNITY) {
					method = "AddCommunityResult";
					// Success means status 1 inside AddCommunityResult; its data field is passed
					// as the "id" extra to CommunityDetailActivity before this screen closes.
					jsonObject = new JSONObject(result)
							.getJSONObject(method);
					s = jsonObject.getInt("status");
					if (1 == s) {
						stopProgressDialog();
						Tool.makeText(getApplicationContext(), "发布成功.");

						String data = jsonObject.getString("data");
						Intent i = new Intent();
						i.putExtra("id", data);
						i.setClass(CommunityNewActivity.this,
								CommunityDetailActivity.class);

						CommunityNewActivity.this.startActivity(i);

						CommunityNewActivity.this.finish();
					} else {
						stopProgressDialog();
						Tool.makeText(getApplicationContext(), "发布失败.");
					}

				} else if (opt == OPT_ADDREPLY) {
					method = "AddReplyResult";
					// A reply succeeds only when AddReplyResult is the string "1"; RESULT_OK is
					// then returned to the caller instead of starting a new screen.
					s=1;
					if (new JSONObject(result).getString(method)
							.equals(s+"")) {
						stopProgressDialog();
						Tool.makeText(getApplicationContext(), "发布成功.");
						Intent i = new Intent();
						i.setClass(CommunityNewActivity.this,
								CommunityDetailActivity.class);
						CommunityNewActivity.this.setResult(
								Activity.RESULT_OK, i);
						CommunityNewActivity.this.finish();
					} else {
						stopProgressDialog();
						Tool.makeText(getApplicationContext(), "发布失败.");
					}
				}

			} catch (Exception e) {
				// An empty or malformed response from any operation lands here, closes the dialog
				// and shows the matching failure message.
				e.printStackTrace();
				stopProgressDialog();
				Tool.makeText(getApplicationContext(), opt == OPT_UPLOAD ? "上传失败." : "发布失败.");
			}
		}
	}

	/**
	 * Recomputes the counter on every change and, over the limit, truncates and restores the
	 * cursor; a face image counts as one character.
	 */
	class EditTextMaxLengthWatcher implements TextWatcher {
		private int maxLen;
		private EditText editText;

		public EditTextMaxLengthWatcher(int maxLen, EditText editText) {
			this.maxLen = maxLen;
			this.editText = editText;
		}

		public void onTextChanged(CharSequence ss, int start, int before,
				int count) {
			/** 得到输入文件的信息 **/
			Editable editable = editText.getText();
			int len = editable.length();
			
			// The counter text always shows "/800", whatever maxLen is passed.
			tv_sum.setText(len+"/800");
			// For example, a paste that brings the length to 805 with the cursor at 805 cuts the
			// text to 800 and moves the cursor to 800.
			if (len > maxLen) {
				Tool.makeText(CommunityNewActivity.this, "亲,输入最多字符不能大于800哦.");
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, maxLen);
				// setText fires this watcher again, but the new length equals maxLen, so that call
				// only updates the counter.
				editText.setText(newStr);
				editable = editText.getText();
				/** 新字符串的长度 **/
				int newLen = editable.length();
				// Clamps the old cursor end to the shortened text, so setSelection never gets an
				// index past the end.
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				;
				/** 设置新光标所在的位置 **/
				Selection.setSelection(editable, selEndIndex);
			}

		}

		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

	}

}
