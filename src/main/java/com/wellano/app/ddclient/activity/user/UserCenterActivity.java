/*
 * Shows the signed-in user's profile from the cached UserInfo and lets each row change one field.
 * Nickname, name, job and phone open separate edit screens; sex and birthday use pickers on this
 * screen; the avatar goes through the camera or the gallery, a square crop and a multipart upload.
 * Each successful save here writes the new value into the cached UserInfo and sends
 * BROADCAST_REFRESH_USER. The RefreshReceiver registered in initListener then redraws every row
 * from that cache, which also keeps this screen current after the separate edit screens save.
 */
package com.wellano.app.ddclient.activity.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellano.app.ddclient.R;
import com.wellano.app.ddclient.base.BaseActivity;
import com.wellano.app.ddclient.entity.UserInfo;
import com.wellano.app.ddclient.utils.AlertUtil;
import com.wellano.app.ddclient.utils.CommonUtil;
import com.wellano.app.ddclient.utils.HttpUtil;
import com.wellano.app.ddclient.utils.ImageLoadUtil;
import com.wellano.app.ddclient.utils.ViewUtil;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * getTime and getDate build SimpleDateFormat without a Locale, which is the lint warning
 * suppressed here.
 */
@SuppressLint("SimpleDateFormat")
public class UserCenterActivity extends BaseActivity{
	private OptionsPickerView pvOptions;
	private TimePickerView pvTime;
	TextView nickNameView,nameView,sexView,jobView,birthdayView,phoneView;
	SelectableRoundedImageView imageView;
	/**
	 * The position of each entry is the sex code sent to the server: 0 undisclosed, 1 male, 2
	 * female. getIndex and getSexName hard-code the same mapping.
	 */
	private ArrayList<String> optionsItems = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_menu_usercenter);
        ViewUtil.setHead(this, "个人信息");
        ViewUtil.setBackBtn(this);
        imageView=(SelectableRoundedImageView)this.findViewById(R.id.iv_image);
        nickNameView=(TextView) this.findViewById(R.id.tv_nickname);
        nameView=(TextView) this.findViewById(R.id.tv_name);
        sexView=(TextView) this.findViewById(R.id.tv_sex);
        jobView=(TextView) this.findViewById(R.id.tv_job);
        birthdayView=(TextView) this.findViewById(R.id.tv_year);
        phoneView=(TextView) this.findViewById(R.id.tv_phone);
        // Both pickers are built once here, and IClick checks them for null before showing them.
        this.createSexPicker();
        this.createTimePicker();
	}

	@Override
	protected void initData() {
		UserInfo userInfo=CommonUtil.getUserInfo();
		if(userInfo!=null){
			ImageLoadUtil.displayImage(userInfo.getFaceUrl(), imageView);
			nickNameView.setText(userInfo.getNickName());
			nameView.setText(userInfo.getFullName());
			sexView.setText(userInfo.getSexName());
			jobView.setText(userInfo.getJob());
			birthdayView.setText(userInfo.getBirthday());
			phoneView.setText(userInfo.getTel());
		}
	}

	@Override
	protected void initListener() {
		// The child order of ll_main is what maps rows to IClick ids 0 to 5, so reordering the
		// layout changes which action a row triggers. Each listener captures its own copy j of the
		// loop index.
		ViewGroup vg = (ViewGroup) this.findViewById(R.id.ll_main);
		for (int i = 0; i < vg.getChildCount(); i++) {
			View view = vg.getChildAt(i);
			final int j = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IClick(j);
				}
			});
		}
		// The phone row sits outside ll_main, so it is wired to id 6 by hand.
		this.findViewById(R.id.rl_contact_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IClick(6);
				
			}
		});

		// The null check stops a second registration if initListener runs again. onDestroy
		// unregisters the receiver and clears the field.
		if (receiver == null) {
			receiver = new RefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("BROADCAST_REFRESH_USER");
			registerReceiver(receiver, filter);
		}
	}

	
	RefreshReceiver receiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	/**
	 * Ids outside 0 to 6 fall to default and do nothing.
	 */
	public void IClick(int id){
		switch (id) {
		case 0:
			updateLogo();
			break;
		case 1:
			startActivity(new Intent(this,UserUpdateNickNameActivity.class));
			break;
		case 2:
			startActivity(new Intent(this,UserUpdateNameActivity.class));
			break;
		case 3:
            if (pvOptions != null) {
            	// Preselects the row matching the current sex text. Unknown text maps to 0.
            	pvOptions.setSelectOptions(this.getIndex(sexView));
                pvOptions.show();
            }
			break;
		case 4:
			startActivity(new Intent(this,UserUpdateJobActivity.class));
			break;
		case 5:
            if (pvTime != null) {
            	String birthday=birthdayView.getText().toString();
            	// An empty birthday opens the picker on today. Otherwise getDate parses the text,
            	// and it also falls back to today if parsing fails.
            	if("".equals(birthday)){
            		pvTime.setTime(new Date());
            	}else{
                	pvTime.setTime(UserCenterActivity.getDate(birthday));
            	}
                pvTime.show();
            }
			break;
		case 6:
			startActivity(new Intent(this,UserUpdatePhone1Activity.class));
			break;
		default:
			break;
		}
	}
	private void updateLogo(){
		// Position 0 asks the camera to write a full-size image to temp.jpg on external storage
		// instead of returning a thumbnail. Position 1 opens the crop library's picker, whose
		// result returns with Crop.REQUEST_PICK.
		AlertUtil.SheetAlertDialogIOS(this, "上传头像",
				new String[] { "拍照", "从相册中选择" },
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object item, int position) {
						if (position == 0) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"temp.jpg")));
							startActivityForResult(intent, PHOTOHRAPH);
						} else if (position == 1) {
							Crop.pickImage(UserCenterActivity.this);

						}
					}
				}, true);		
	}

    /**
     * NONE has the same value as Activity.RESULT_CANCELED, so onActivityResult skips cancelled
     * results. In the code shown, updateLogo uses PHOTOHRAPH as a request code and startPhotoZoom
     * uses PHOTORESOULT.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;// 结果
    public static final int UPDATEUSERSOULT = 4;
    public static final String IMAGE_UNSPECIFIED = "image/*";


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with code 0 or 4 are ignored. The chain is: camera or gallery pick, then crop,
        // then upload.
        if (resultCode != NONE&&resultCode!=UPDATEUSERSOULT) {
                if (requestCode == PHOTOHRAPH) {
                // 设置文件保存路径这里放在跟目录下
                File picture = new File(Environment
                        .getExternalStorageDirectory() + "/temp.jpg");
                Uri destination = Uri.fromFile(picture);
                // The camera file is cropped in place, with the same Uri as source and
                // destination, into a square of at most 264x264. The crop result then returns here
                // as Crop.REQUEST_CROP.
                Crop.of(destination, destination).asSquare().withMaxSize(264,264).start(this);
            }
        	
        	// The camera branch above does not read data because its file path is fixed. The pick
        	// and crop branches do need it.
        	if(data!=null){
        		   if(requestCode==Crop.REQUEST_PICK){
        	            // Each gallery pick is cropped into the same "cropped" file in the cache
        	            // directory, overwriting the previous one.
        	            Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        	            Crop.of(data.getData(), destination).asSquare().withMaxSize(264,264).start(this);
        	        }else if(requestCode==Crop.REQUEST_CROP){
        	        	Bitmap bitmap = decodeUriAsBitmap(data);
        	        	// 裁剪结果打不开或不是图片时不上传
        	        	if (bitmap == null) {
        	        		AlertUtil.showErrorMessage(this, "上传失败");
        	        	} else {
        	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	            // The bitmap is re-encoded in memory as JPEG at quality 75, and those
        	            // bytes are uploaded as a stream.
        	            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        	            uploadFace(new ByteArrayInputStream(baos.toByteArray()),null);
        	        	}

        	        }
        	super.onActivityResult(requestCode, resultCode, data);
        	}
  
            
        }
    }
    /**
     * Reads the crop output Uri back into a Bitmap. Returns null when the file cannot be opened or
     * is not an image.
     */
    private Bitmap decodeUriAsBitmap(Intent data) {
        Bitmap bitmap = null;
        try {
        	Uri uri = Crop.getOutput(data);
        	InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
	public void uploadFace(InputStream isBm,Bitmap bm){

		// Builds its own client with HttpUtil.setHeader instead of going through
		// HttpUtil.asyncPost as the other saves do.
		RequestParams params = new RequestParams();
		AsyncHttpClient client = HttpUtil.getAsyncClient();
		HttpUtil.setHeader(client);
		// Sent as a multipart file part named faceByte with the filename temp.jpg.
		params.put("faceByte",isBm,"temp.jpg");
		AlertUtil.showLoadingMessage(this);
		client.post("https://api.example/api/member/editInfo",
				params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						AlertUtil.dismiss(UserCenterActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A failed status shows the server's msg and leaves the cache unchanged.
						if (!CommonUtil.checkStatus(response)) {
            				Toast.makeText(ctx, response.optString("msg"),
            						Toast.LENGTH_SHORT).show();
						} else {
							AlertUtil.showSuccessMessage(UserCenterActivity.this,"上传成功");
							UserInfo userInfo = CommonUtil.getUserInfo();
							JSONObject data=response.optJSONObject("data");
							// The cache and broadcast are updated only when both the cached user
							// and the data object exist. The broadcast makes RefreshReceiver
							// reload the avatar from the new faceUrl.
							if(userInfo!=null&&data!=null){
								userInfo.setFaceUrl(data.optString("faceUrl"));
								Intent intent=new Intent();
								intent.setAction("BROADCAST_REFRESH_USER");
								sendBroadcast(intent);	
							}
							super.onSuccess(statusCode, headers, response);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {

				         // String concatenation turns a null cause into the text "null", so a
				         // missing cause falls through to the generic failure message.
				         if((throwable.getCause()+"").contains("ConnectException")){
				        	 AlertUtil.showErrorMessage(UserCenterActivity.this,"网络连接失败"); 
				         }else{
				        	 AlertUtil.showErrorMessage(UserCenterActivity.this,"上传失败"); 
				         }
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						AlertUtil.showErrorMessage(UserCenterActivity.this,"上传失败");
					}
				});		
	}

	/**
     * 裁剪原始的图片
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 crop of 160x160 in PNG. The return-data extra
        // requests the bitmap in the result extras, and the result returns under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }
	
	/**
	 * Entries are appended, not cleared, so indices 0 to 2 hold only while this runs once, as it
	 * does from initView.
	 */
	public  void createSexPicker(){
		optionsItems.add("保密");
		optionsItems.add("男");
		optionsItems.add("女");
		//选项选择器
		pvOptions = new OptionsPickerView<>(this);
		pvOptions.setTitle("选择性别");
        pvOptions.setPicker(optionsItems);
        pvOptions.setCyclic(false);
      //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
            public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 is the chosen row index, which updateSex sends unchanged as the sex
				// code.
				updateSex(options1);
            }
        });		
	}
	public void createTimePicker(){
		 //时间选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar c=Calendar.getInstance();
        // Only years from 60 years before the current year up to the current year can be picked.
        pvTime.setRange(c.get(Calendar.YEAR)-60,c.get(Calendar.YEAR));

        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

		@Override
            public void onTimeSelect(Date date) {
				// The date is formatted as yyyy-MM-dd before it is sent and shown.
				updateBirthday(UserCenterActivity.getTime(date));
            }
        });	
	}
    /**
     * A new formatter is made per call, because SimpleDateFormat is not safe to share between
     * threads.
     */
    public static String getTime(Date date){
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    
    /**
     * Parsing is lenient by default, so out-of-range month or day values roll over instead of
     * failing. Unparseable text yields the current moment.
     */
    public static Date getDate(String date){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date newDate;
		try {
			newDate = sdf.parse(date);
		} catch (ParseException e) {
			newDate=new Date();
		}
        return newDate;

    }
    private int getIndex(TextView tv){
    	return this.getIndex(tv.getText().toString());
    }
    /**
     * Any text other than the three labels, including empty, gives 0, the undisclosed row.
     */
    private int getIndex(String text){
    	int index=0;
    	if("保密".equals(text)){
    		index=0;
    	}else if("男".equals(text)){
    		index=1;
    	}else if("女".equals(text)){
    		index=2;
    	}
    	return index;
    }
    /**
     * The inverse of getIndex. Any index other than 1 or 2 gives the undisclosed label.
     */
    private String getSexName(int index){
    	if(index==0){
    		return "保密";
    	}else if(index==1){
    		return "男";
    	}else if(index==2){
    		return "女";
    	}
    	return "保密";
    }
    public void updateSex(final int index){
		RequestParams params = new RequestParams();
		// The server receives the numeric index, not the label.
		params.put("sex", index);
		AlertUtil.showLoadingMessage(this);
		HttpUtil.asyncPost("https://api.example/api/member/editInfo", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				AlertUtil.dismiss(UserCenterActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(!CommonUtil.checkStatus(response)){
    				Toast.makeText(ctx, response.optString("msg"),
    						Toast.LENGTH_SHORT).show();
					return;
				}else{
					AlertUtil.dismiss(UserCenterActivity.this);
					Toast.makeText(UserCenterActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
					UserInfo userInfo = CommonUtil.getUserInfo();
					if(userInfo!=null){
						// The cache keeps the index as a string plus its label. sexView is also
						// set directly from optionsItems, which matches what the receiver will
						// show.
						userInfo.setSex(index+"");
						userInfo.setSexName(UserCenterActivity.this.getSexName(index));
						Intent intent=new Intent();
						intent.setAction("BROADCAST_REFRESH_USER");
						sendBroadcast(intent);	
						sexView.setText(optionsItems.get(index));
					}
				}
			}

			@Override			
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				AlertUtil.showErrorMessage(UserCenterActivity.this,"保存失败"); 

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				AlertUtil.showErrorMessage(UserCenterActivity.this,"保存失败");
			}
		});
    }
    public void updateBirthday(final String birthday){
		RequestParams params = new RequestParams();
		// The value is already in yyyy-MM-dd form from getTime.
		params.put("birthday", birthday);
		AlertUtil.showLoadingMessage(this);
		HttpUtil.asyncPost("https://api.example/api/member/editInfo", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				AlertUtil.dismiss(UserCenterActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(!CommonUtil.checkStatus(response)){
    				Toast.makeText(ctx, response.optString("msg"),
    						Toast.LENGTH_SHORT).show();
					return;
				}else{
					Toast.makeText(UserCenterActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
					UserInfo userInfo = CommonUtil.getUserInfo();
					// birthdayView is updated only when a cached user exists. Otherwise the saved
					// value is not shown until the screen reloads.
					if(userInfo!=null){
						userInfo.setBirthday(birthday);
						Intent intent=new Intent();
						intent.setAction("BROADCAST_REFRESH_USER");
						sendBroadcast(intent);	
						birthdayView.setText(birthday);
					}
				}
			}

			@Override			
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				AlertUtil.showErrorMessage(UserCenterActivity.this,"保存失败"); 

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				AlertUtil.showErrorMessage(UserCenterActivity.this,"保存失败");
			}
		});
    }


    /**
     * Redraws every row from the cached UserInfo exactly as initData does, whichever screen sent
     * the broadcast.
     */
    private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			UserInfo userInfo = CommonUtil.getUserInfo();
			if(userInfo!=null){
				ImageLoadUtil.displayImage(userInfo.getFaceUrl(), imageView);
				nickNameView.setText(userInfo.getNickName());
				nameView.setText(userInfo.getFullName());
				sexView.setText(userInfo.getSexName());
				jobView.setText(userInfo.getJob());
				birthdayView.setText(userInfo.getBirthday());
				phoneView.setText(userInfo.getTel());
			}

		}

	}

}
