/*
 * Uploads a user's profile picture to a server in two HTTP POSTs and keeps a local copy of it for
 * display. uploadImage shrinks the chosen image, re-encodes it to a temporary JPEG and starts
 * UploadTask. On a background thread, that task computes a checksum of the JPEG and asks the
 * server for a nonce, sending the checksum. It then posts the upload request with an MD5 of nonce,
 * username and msisdn, and the server's reply to the first request decides whether the image bytes
 * are attached. On success the checksum goes to shared preferences and the JPEG is copied to the
 * own-picture file; static helpers decode, scale and locate such picture files for other callers.
 */
package app.caltevex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import broadcast.LocalBroadcaster;

import com.elvalio.mobiledialerplus.R;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.DurationFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class ProfilePicUploader
{
	/**
	 * Set by uploadImage to the temporary JPEG that the upload task reads and, on success, copies.
	 */
	private File tempFile;
	/**
	 * The activity passed to the constructor; UploadTask uses it for its progress dialog, toasts
	 * and shared preferences.
	 */
	private Context context;
	/**
	 * Result of the nonce request: the numeric status taken from the first value of the server
	 * reply and the nonce taken from the second.
	 */
	private static final class NonceResponse
	{
		public String nonce;
		public int statusCode;
	}
	/**
	 * Posts requesttype=getNonce and username, plus the image checksum when one is given, and
	 * parses the reply. Returns null when the body cannot be split into key=value pairs or reading
	 * it throws. The reply is read by position, not by key: the first value is the status and the
	 * second the nonce, so a reply must carry at least two pairs.
	 */
	NonceResponse requestNonce(String nonceRequestUrl, String username, String imageHash)
	{
		Log.d("ProfilePicUpload","**********Inside get nonce new************");
		HttpResponse responseEntity = null;
		NonceResponse nr=null;
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(nonceRequestUrl);
			MultipartEntity multiPartEntity = new MultipartEntity();
			multiPartEntity.addPart("requesttype", new StringBody("getNonce"));
			multiPartEntity.addPart("username", new StringBody(username));
			if(imageHash!=null)
			{
				multiPartEntity.addPart("hash", new StringBody(imageHash));
			}
			httppost.setEntity(multiPartEntity);
			responseEntity=httpclient.execute(httppost);
		}catch(Exception e)
		{
			Log.d("ProfilePicUpload","Exeption while http execute of get nonce"+e);
			e.printStackTrace();
		}


		if(responseEntity.getEntity()==null)
		{
			Log.d("ProfilePicUpload","responseEntity is null");
		}
		else
		{
			try
			{
				String response=EntityUtils.toString(responseEntity.getEntity());
				Log.d("ProfilePicUpload","Response before parsing "+response.trim());
				// For a body such as status=112,nonce=abc the values come back as {"112","abc"},
				// giving status 112 and nonce abc.
				String[] params=parseResponse(response.trim());
				if(params!=null)
				{
					int statusCode =Integer.parseInt(params[0]);
					// The description is only for the log and is null for a code that has no
					// constant.
					Log.d("ProfilePicUpload","Status code :"+statusCode+" Description :"+getStatusDescription(statusCode));
					String nonce  =  params[1];
					nr=new NonceResponse();
					nr.nonce=nonce;
					nr.statusCode=statusCode;
				}
				else
				{
					Log.d("ProfilePicUpload","Response can not be parsed properly");
				}
			}catch (ParseException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return nr;
	}

	/**
	 * Runs one upload: shows an indeterminate, cancelable dialog, does both requests off the main
	 * thread, and maps the final status to a toast. imagePath and imageHash are written in
	 * doInBackground and read again in onPostExecute.
	 */
	@SuppressLint("InlinedApi")
	private final class UploadTask extends AsyncTask<String, String, Integer>
	{
		private String imagePath;
		private String imageHash;
		public ProgressDialog progressDialog;
		public ImageView imageView;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected Integer doInBackground(String... args)
		{
			int statusCode = -1;
			try
			{
				// Arguments arrive in the order uploadImage passes them: URL, username, msisdn,
				// image path; a null in any of them ends the task with -1.
				String nonceUrl = args[0];
				String username=args[1];
				String msisdn=args[2];
				imagePath=args[3];
				if(nonceUrl ==null|| username==null|| msisdn == null || imagePath==null) {
					Log.d("ProfilePicUpload", "ImageUploader params not properly set");
					return statusCode;
				}
				byte[] imageData  = readFileBytes(imagePath);

				//Create Image Hash
				//16-bit word checksum, both sums folded every 359 words
				byte[] buf = imageData;
				// Words are two bytes, so an odd-length buffer gets a trailing zero byte; a 3-byte
				// file is summed as 4 bytes, that is two words.
				if (buf.length % 2 == 1) buf = ByteBuffer.allocate(buf.length + 1).put(buf).put((byte) 0).array();
				// Both running sums start at 0xFFFF, so an empty file skips the loop and yields
				// 0xFFFFFFFF, which is 4294967295.
				long sum0 = 0xFFFF , sum1 = sum0;
				long len = (buf.length) >> 1;
				int i = 0, be;
				while (len > 0) {
					be = (len > 359) ? 359 : (int) len;
					len -= be;
					do {
						// Each word is read big-endian, high byte first.
						sum0 += ((buf[i] & 0xFF)  << 8) | (buf[i + 1] & 0xFF);
						sum1 += sum0;
						i += 2;
					} while (--be > 0);
					sum0 = (sum0 & 0xFFFF) + (sum0 >> 16);
					sum1 = (sum1 & 0xFFFF) + (sum1 >> 16);
				}
				// Folds once more and packs sum1 into the upper 16 bits and sum0 into the lower.
				// For the bytes 01 02, sum0 becomes 0xFFFF+0x0102=0x10101 and sum1 0x20100;
				// folding gives 0x0102 for both, so the result is 0x01020102, sent as the decimal
				// string 16908546.
				long checksum = (((sum1 & 0xFFFF) + (sum1 >> 16)) << 16) | ((sum0 & 0xFFFF) + (sum0 >> 16));
				imageHash=String.valueOf(checksum);
				Log.d("ProfilePicUpload","Image Hash "+imageHash);

				// The checksum lets the server answer whether it already holds this image.
				NonceResponse nr =  requestNonce( nonceUrl,username,imageHash);
				String nonce = nr.nonce;
				if(nonce ==null)
				{
					Log.d("ProfilePicUpload","Nonce was not properly recieved");
					return statusCode;
				}
				// The password field of the upload is this digest, built from the fresh nonce, the
				// username and the msisdn in that order.
				String md5 = computeMd5(nonce,username,msisdn);

				// Status 112 means the server has no image with this checksum, so the file is
				// attached; 111 means it has one, so only the checksum is sent. Any other status
				// skips the upload and the task ends with -1.
				if(nr.statusCode==112)
				{
					//Hash not found upload with image
					statusCode= uploadFileIfExists(nonceUrl,username,md5,nr.nonce,imageHash,imagePath);
				}
				else if(nr.statusCode==111)
				{
					//Hash found upload without image
					statusCode=uploadFileIfExists(nonceUrl,username,md5,nr.nonce,imageHash,null);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
				Log.d("ProfilePicUpload","Exeption inside do in background");
			}
			return statusCode;
		}
		/**
		 * Hashes the concatenation nonce+username+third argument as UTF-8 with MD5 and returns it
		 * as 32 lowercase hex digits.
		 */
		private String computeMd5(String nonce, String username,String password)
		{
			String x=nonce+username+password;
			Log.d("ProfilePicUpload","String to be md5 prepared");

			MessageDigest digest=null;
			try
			{
				digest=MessageDigest.getInstance("MD5");
				digest.update(x.getBytes("UTF-8"));
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			byte[] digestBytes =digest.digest();
			StringBuffer md5 = new StringBuffer();
			for(int i=0;i<digestBytes.length;++i)
			{
				// Adding 0x100 forces three hex digits so that substring(1) keeps a leading zero:
				// byte 0x0A gives "10a" and then "0a".
				md5.append(Integer.toString((digestBytes[i]&0xff)+0x100,16).substring(1));
			}
			return md5.toString();
		}
		/**
		 * With a path, the upload only happens when it names a regular file; otherwise the dialog
		 * is dismissed here and -1 is returned. A null path uploads without the image part.
		 */
		private int uploadFileIfExists(String nonceUrl, String username, String md5, String nonce, String imageHash, String imagePath)
		{
			int statusCode=-1;
			if(imagePath!=null)
			{
				File croppedFile=new File(imagePath);
				if (!croppedFile.isFile())
				{
					progressDialog.dismiss();
					Log.e("ProfilePicUpload" ,"Source File not exist :" +imagePath);
				}
				else if (croppedFile.exists())
				{
					statusCode= uploadFile(nonceUrl,username,md5,nonce,imageHash,croppedFile.getAbsolutePath());
				}
			}
			else
			{
				statusCode=uploadFile(nonceUrl,username,md5,nonce,imageHash,null);
			}
			return statusCode;
		}
		/**
		 * Posts requesttype=uploadImage with username, the digest as password, nonce and checksum
		 * to the same URL, adding the file as imageFile only when a path is given. Returns the
		 * first value of the reply as the status, or -1 when the reply is empty, unparseable or
		 * not a number.
		 */
		private  int uploadFile(String nonceUrl, String username, String md5,String nonce, String imageHash, String imagePath)
		{
			Log.d("ProfilePicUpload","*******Inside uploadfile*******");
			HttpClient httpclient;
			HttpResponse responseEntity;
			try
			{
				Log.d("ProfilePicUpload","Username : "+username);
				httpclient=new DefaultHttpClient();
				HttpPost httppost = new HttpPost(nonceUrl);

				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart("requesttype", new StringBody("uploadImage"));
				multipartEntity.addPart("username", new StringBody(username));
				multipartEntity.addPart("password", new StringBody(md5));
				multipartEntity.addPart("nonce",new StringBody(nonce));
				multipartEntity.addPart("hash", new StringBody(imageHash));
				if(imagePath!=null)
				{
					final File file = new File(imagePath);
					multipartEntity.addPart("imageFile", new FileBody(file));
				}
				httppost.setEntity(multipartEntity);
				responseEntity=httpclient.execute(httppost);
			}catch(Exception e)
			{
				responseEntity=null;
				Log.d("ProfilePicUpload","Exeption during httpExecute "+e);
			}

			if(responseEntity.getEntity()==null)
			{
			    Log.d("ProfilePicUpload","responseEntity is null");
			}
			else
			{
				String response;
				try
				{
					response = EntityUtils.toString(responseEntity.getEntity());
					Log.d("ProfilePicUpload","Response before parsing "+response.trim());
					String params[]=parseResponse(response.trim());
					
					if(params!=null)
					{
								// Only the first value is used; any later pairs in the reply are
								// ignored.
								int statusCode=Integer.parseInt(params[0]);
								return statusCode;
					}
				}catch(IOException e)
				{
					e.printStackTrace();
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return -1;
		}
		/**
		 * Runs on the main thread after doInBackground. Status 0 stores the checksum under
		 * "mypichash", copies the temporary JPEG to the own-picture file and shows it in the view.
		 * Failure codes get a toast, while codes without a case, such as 110, 111, 112 and 115,
		 * end with no message.
		 */
		@Override
		protected void onPostExecute(Integer statusCode)
		{
			progressDialog.dismiss();
			switch(statusCode)
			{
			//Status code  0
			case 0:
				context.getSharedPreferences("MobileDialer", 0).edit().putString("mypichash", imageHash).commit();
				// Passing null selects OwnPropic.jpg rather than a per-msisdn file.
				File ownPicFile = getProfilePicFile(context, null);
				try
				{
					DurationFormatter.copyFile(new File(imagePath), ownPicFile);
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
				
				if(ownPicFile.exists() && imageView!=null)
				    imageView.setImageBitmap(decodeSampledBitmap(imageView.getHeight(), imageView.getWidth(), ownPicFile.getAbsolutePath()));

				Toast.makeText(context, "Upload successful", Toast.LENGTH_SHORT).show();
				break;
			case RESPONSE_TYPE_INSUFFICIENT_PARAM:
				Toast.makeText(context, "Failed, Insufficient Parameters", Toast.LENGTH_SHORT).show();
				break;
			case RESPONSE_TYPE_INVALID_NONCE:
				Toast.makeText(context, "Failed, Invalid Nonce", Toast.LENGTH_SHORT).show();
				break;
			case RESPONSE_TYPE_INVALID_PASSWORD:
				Toast.makeText(context, "Failed, Invalid password", Toast.LENGTH_SHORT).show();
				break;
			case RESPONSE_TYPE_INVALID_USER:
				Toast.makeText(context, "Failed, Invalid user", Toast.LENGTH_SHORT).show();
				break;
			case RESPONSE_TYPE_INVALID_PARAM:
				Toast.makeText(context, "Failed, Invalid Parameter", Toast.LENGTH_SHORT).show();
				break;
			case RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
				Toast.makeText(context, "Failed, Internal server error", Toast.LENGTH_SHORT).show();
				break;
			// -1 is the task's own value for a local failure: bad arguments, no nonce, a missing
			// file, or a failed or unreadable request.
			case -1:
				Toast.makeText(context, "Uploading failed", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		/**
		 * The dialog is built here on the calling thread from the outer context and only shown
		 * later in onPreExecute.
		 */
		private UploadTask(ImageView img)
		{
			imageView = img;
			progressDialog=new ProgressDialog(context, com.elvalio.mobiledialerplus.R.style.Dialog_No_Border);
			progressDialog.setMessage("Uploading File...");
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
		}
		

	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks. Opening a missing file throws, but an
	 * error while reading is only logged and the bytes read so far are returned; the stream is
	 * closed in either case.
	 */
	public static byte[] readFileBytes(String filePath)  throws IOException{
			
		final File file=new File(filePath);
		final FileInputStream fis=new FileInputStream(file);
		final ByteArrayOutputStream baos=new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];

		int read=-1;

		try{
			while((read=fis.read(buffer))!=-1){
				baos.write(buffer, 0, read);
			}

		}catch(IOException e){
			Log.d("error","error");
		}
		finally{
			fis.close();
		}

		return baos.toByteArray();
	}
	
	/**
	 * Decodes the file twice: first only its bounds, to choose a sample size, then the pixels at
	 * that size. Returns whatever BitmapFactory returns, which is null for an undecodable file.
	 */
	public static Bitmap decodeSampledBitmap(int minWidth, int minHeight, String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true; 
		
		BitmapFactory.decodeFile(filePath, options);
		
		// Calculate inSampleSize
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
	
		if (height > minHeight || width > minWidth)
		{

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) minHeight);
			final int widthRatio = Math.round((float) width / (float) minWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = (minWidth * minHeight) * 2;

			// A 1000x800 image asked for at 200x200 gives ratios 5 and 4, so inSampleSize 4;
			// 800000/16=50000 pixels is under the cap of 80000, so the loop does not run.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
			{
				inSampleSize++;
			}
		}

		options.inSampleSize = inSampleSize;
	
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * Resizes so the longer side equals the larger of width and height, keeping the aspect ratio
	 * with integer division: 400x300 with width 100 and height 80 gives 100x75. Square images take
	 * the else branch and become maxSize by maxSize.
	 */
	public static Bitmap scaleBitmap(Bitmap originalBitmap, int width, int height)
	{
		if(originalBitmap==null)
		    return null;
		
		Bitmap bitmap;
		int scaledWidth;
		int scaledHeight;
		int maxSize;
		
		if(width > height)
			maxSize = width; 
		else
			maxSize = height;
		
		int originalWidth = originalBitmap.getWidth();
		int originalHeight = originalBitmap.getHeight();
		
		// Longer side gets maxSize, the other keeps the aspect ratio
		if(originalWidth > originalHeight)
		{
			scaledWidth = maxSize;
			scaledHeight = originalHeight * maxSize / originalWidth;
		}
		else
		{
			scaledWidth = originalWidth * maxSize / originalHeight;
			scaledHeight = maxSize;
		}
			
		bitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, false);
		
		return bitmap;
	}
	
	/**
	 * Splits a reply on commas, then each piece on '=', and returns only the values in their
	 * original order. A piece that does not split into exactly two parts, as with an empty reply,
	 * "status=" or a value containing '=', makes the whole result null.
	 */
	private static String [] parseResponse(String response)
	{
		Log.d("ProfilePicUpload","Trying to parse server response");
		String params[]=response.split(",");
		String gotParams[]=new String[params.length];
		for(int i=0;i<params.length;i++)
		{
			String param[]=params[i].split("=");
			if(param.length!=2)
			{
				return null;
			}
			Log.d("ProfilePicUpload",params[i].trim());
			gotParams[i]=param[1];
		}
		return gotParams;
	}
	/**
	 * Maps a status code to its constant's name for logging; unknown codes give null.
	 */
	private static String getStatusDescription(int status)
	{
		String desc=null;
		switch(status)
		{
		case RESPONSE_TYPE_UPLOAD_SUCCESSFULL :
			desc="RESPONSE_TYPE_UPLOAD_SUCCESSFULL";
			break;
		case RESPONSE_TYPE_INTERNAL_SERVER_ERROR :
			desc="RESPONSE_TYPE_INTERNAL_SERVER_ERROR";
			break;
		case RESPONSE_TYPE_INVALID_NONCE:
			desc="RESPONSE_TYPE_INVALID_NONCE";
			break;
		case RESPONSE_TYPE_INVALID_PASSWORD:
			desc="RESPONSE_TYPE_INVALID_PASSWORD";
			break;
		case RESPONSE_TYPE_INVALID_PARAM:
			desc="RESPONSE_TYPE_INVALID_PARAM";
			break;
		case RESPONSE_TYPE_HASH_MATCH_FOUND:
			desc="RESPONSE_TYPE_HASH_MATCH_FOUND";
			break;
		case RESPONSE_TYPE_HASH_MATCH_NOT_FOUND:
			desc="RESPONSE_TYPE_HASH_MATCH_NOT_FOUND";
			break;
		case RESPONSE_TYPE_INSUFFICIENT_PARAM:
			desc="RESPONSE_TYPE_INSUFFICIENT_PARAM";
			break;
		case RESPONSE_TYPE_INVALID_USER:
			desc="RESPONSE_TYPE_INVALID_USER";
			break;
		case RESPONSE_TYPE_NEW_NONCE_CREATED:
			desc="RESPONSE_TYPE_NEW_NONCE_CREATED";
			break;
		case RESPONSE_TYPE_PRO_PIC_NOT_YET_SET:
		    desc="RESPONSE_TYPE_PRO_PIC_NOT_YET_SET";
		    break;
		}
		return desc;
	}


	/**
	 * Prefers the stored picture file for the msisdn, decoded and scaled to the requested size; if
	 * the file is missing or cannot be decoded, returns the result of
	 * ContactNameResolver.getContactPhoto instead.
	 */
	public static Bitmap loadProfilePic(int width, int height, Context context, String msisdn)
	{
		File imageFile = getProfilePicFile(context, msisdn);
		Bitmap bitmap;
		
		if( imageFile != null && imageFile.exists())
		    if((bitmap = decodeSampledBitmap(width, height, imageFile.getAbsolutePath())) != null)
		        return scaleBitmap(bitmap, width, height);
		
		return ContactNameResolver.getContactPhoto(context, msisdn);
	}

    /**
     * Picture files live under <app name>/media on external storage, which is created if absent. A
     * null msisdn gives OwnPropic.jpg, otherwise <msisdn>.jpg; null is returned when the media
     * path is not a directory.
     */
    public static File getProfilePicFile(Context context, String msisdn)
    {
        String mediaDirPath = "";
        File media = null;
        File mediaDir = null;

        {
            String appName = context.getResources().getString(R.string.app_name);
            mediaDirPath = (appName == null ? "ItelDialerPlus" : appName) + File.separator + "media";
        }

        mediaDir = new File(Environment.getExternalStorageDirectory(), mediaDirPath);

        if (!mediaDir.exists())
            mediaDir.mkdirs();

        if (mediaDir.isDirectory())
            media = msisdn == null ? new File(mediaDir, "OwnPropic.jpg") : new File(mediaDir, msisdn + ".jpg");

        return media;
    }

    /**
     * Keeps the activity as the context that UploadTask later uses.
     */
    public ProfilePicUploader(FragmentActivity context)
	{
        this.context=context;
        LocalBroadcaster.getInstance(context);
	}
    
	/**
	 * Does nothing for a null or empty URL. Otherwise decodes the chosen image sampled toward
	 * 200x200, writes it as JPEG quality 100 to temp.jpg on external storage, and starts the task
	 * on that file, so the server receives this re-encoded copy rather than the original. Returns
	 * without uploading if the image cannot be decoded or the temp file cannot be opened.
	 */
	public final void uploadImage(String nonceUrl, ImageView actionBarIcon,String username, String msisdn,String imagePath)
	{
		if(nonceUrl!=null && nonceUrl.length()!=0)
	        {
			this.tempFile=new File(Environment.getExternalStorageDirectory(),"temp.jpg");
			String f=tempFile.getAbsolutePath();
			Bitmap selectedImage=decodeSampledBitmap(200,200,imagePath);
			if(selectedImage==null)
				return;

			FileOutputStream fos=null;
			try
			{
				final File tmpFile = new File(f);
				fos=new FileOutputStream(tmpFile);
			}catch(FileNotFoundException e)
			{
				e.printStackTrace();
				return;
			}
			selectedImage.compress(Bitmap.CompressFormat.JPEG,100,fos);

			UploadTask upload = new UploadTask(actionBarIcon);
			// The four arguments must keep this order, since doInBackground reads them by index.
			upload.execute(nonceUrl,username,msisdn,tempFile.getAbsolutePath());
		}
        }
	/**
	 * Status codes that come back as the first value of server replies; 0 marks success, and 111
	 * and 112 answer the checksum query of the nonce request.
	 */
	final static int RESPONSE_TYPE_UPLOAD_SUCCESSFULL    = 0;
	final static int RESPONSE_TYPE_INTERNAL_SERVER_ERROR = 101;
	final static int RESPONSE_TYPE_INSUFFICIENT_PARAM    = 113;
	final static int RESPONSE_TYPE_INVALID_USER          = 109;
	final static int RESPONSE_TYPE_INVALID_PASSWORD      = 108;
	final static int RESPONSE_TYPE_INVALID_NONCE         = 106;
	final static int RESPONSE_TYPE_HASH_MATCH_FOUND      = 111;
	final static int RESPONSE_TYPE_HASH_MATCH_NOT_FOUND  = 112;
	final static int RESPONSE_TYPE_INVALID_PARAM         = 114;
	final static int RESPONSE_TYPE_NEW_NONCE_CREATED     = 110;
	final static int RESPONSE_TYPE_PRO_PIC_NOT_YET_SET   = 115;
}
