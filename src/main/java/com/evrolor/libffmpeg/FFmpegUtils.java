/*
 * Runs media jobs through native code. Audio-to-MP3 conversion, merging a video with an audio
 * track, and the cancellation of each are queued on a three-thread pool, and each job calls the
 * matching native method from the library loaded in the static block. Native progress and
 * completion arrive through onConverting and onConvertFinish, which pass them to every registered
 * ConvertCallback; onConvertFinish then calls native cancelTask with the same ids. Separate
 * helpers copy library files from an outside directory into a numbered folder in private app
 * storage, load them with System.load, and record the outcome in loadSuccess.
 */
package com.evrolor.libffmpeg;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegUtils {

	/**
	 * Fixed pool of three threads: at most three native calls run at once, and the rest wait in
	 * its queue. Cancel requests go through the same queue, so a cancel can wait behind running
	 * jobs.
	 */
	private ExecutorService executors;
	/**
	 * Registered listeners; setConvertCallback skips any callback that is already in the list.
	 */
	private List<ConvertCallback> list;

	private static FFmpegUtils instance;
	/**
	 * Builds the shared instance on the first call; the second null check inside the class lock
	 * stops two racing threads from each building one.
	 */
	public static FFmpegUtils getInstance(){
		if(instance == null){
			synchronized (FFmpegUtils.class){
				if(instance == null){
					instance = new FFmpegUtils();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Written only by loadDirFiles and read through loadSuccess(); it stays false until a pass
	 * loads every file without error.
	 */
	private boolean loadSuccess = false;
	public static final int VERSION_CODE = 1;
	
	public FFmpegUtils() {
		executors = Executors.newFixedThreadPool(3);
		list = new ArrayList<FFmpegUtils.ConvertCallback>();
	}
	
	/**
	 * Returns at once; the native conversion runs later on a pool thread.
	 */
	public void convertMusic2Mp3(final String path, final int callbackId, final int quality){
		executors.execute(new Runnable() {
			@Override
			public void run() {
				convert2Mp3(path, callbackId, quality);
			}
		});
	}
	
	public void combineVideoAudio(final String pathVideo, final String pathAudio, final String tag, 
			final int callbackId){
		executors.execute(new Runnable() {
			@Override
			public void run() {
				videoCombineAudio(pathVideo, pathAudio, tag, callbackId);
			}
		});
	}
	
	public void cancelConcert2Mp3(final int callbackId){
		executors.execute(new Runnable() {
			@Override
			public void run() {
				cancelMusicConvert(callbackId);
			}
		});
	}
	
	public void cancelVideoAudioMerge(final int callbackId){
		executors.execute(new Runnable() {
			@Override
			public void run() {
				cancelMegreVideoAudio(callbackId);
			}
		});
	}
	
	public void onConverting(int callbackId, int todoId){
		Log.e("onConverting", callbackId + "," + todoId);
		converting(callbackId, todoId);
	}
	
	//调用该方法时，表示本次执行结束，需要从cancel_task_list 中移除当前任务
	public void onConvertFinish(int callbackId, String path, int todoId){
		convertFinish(callbackId, path);
		cancelTask(callbackId, todoId);
	}
	
	/**
	 * If path1 exists, copies its missing files into dirname under Context.getDir(path2) and loads
	 * every file there. If path1 is missing, it only loads files already copied in an earlier run.
	 */
	public void loadDirFiles(String path1, String path2, String dirname, Context context){
		File file1 = new File(path1);
		File appDir = context.getDir(path2, Context.MODE_PRIVATE);
		File dir = new File(appDir.getAbsolutePath(), dirname);
		if(file1.exists()){
			if(appDir.exists()){
				//把文件拷贝到Android程序目录
				if(!dir.exists()){
					dir.mkdirs();
				}
				File[] files = file1.listFiles();
				//拷贝文件列表
				if(files != null){
					for(File file : files){
						File f = new File(dir.getAbsolutePath(), file.getName());
						// Only missing files are copied, so a changed file with the same name
						// keeps its old copy.
						if(!f.exists()){
							try {
								copySdcardFile(file.getAbsolutePath(), f.getAbsolutePath());
							} catch (IOException e) {
								e.printStackTrace();
								// Deletes the partial copy so the next run copies it again instead
								// of treating it as present.
								f.delete();
								loadSuccess = false;
								return;
							}
						}
					}
				}
				
				File[] sofiles = dir.listFiles();
				//加载程序目录中的文件
				if(sofiles != null){
					// Loads files in the reverse of listFiles order. A library whose dependencies
					// are not loaded yet fails here and stops the whole pass.
					for(int i = sofiles.length -1; i >= 0; i--){
						File f = sofiles[i];
						try {
							Log.e("loadDirFiles", f.getAbsolutePath());
							// Catches Throwable because System.load reports a failed load as
							// UnsatisfiedLinkError, which is an Error.
							System.load(f.getAbsolutePath());
						} catch (Throwable e) {
							e.printStackTrace();
							loadSuccess = false;
							return;
						}
					}
				}
				// Also reached when listFiles returns null, so in this branch a directory that
				// cannot be listed still counts as success.
				loadSuccess = true;
			}
		}else{
			if(dir.exists()){
				File[] sofiles = dir.listFiles();
				//加载程序目录中的文件
				if(sofiles != null){
					for(int i = sofiles.length -1; i >= 0; i--){
						File f = sofiles[i];
						try {
							Log.e("loadDirFiles", f.getAbsolutePath());
							System.load(f.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					// Set only when listing worked; an empty directory counts as loaded.
					loadSuccess = true;
				}
			}
		}
	}
	
	/**
	 * Same copy as loadDirFiles but without loading. A failed copy is printed and the loop moves
	 * on. The target path is returned even if path1 was missing and nothing was copied.
	 */
	public String copyDirFiles2Lib(String path1, String path2, String dirname, Context context){
		File file1 = new File(path1);
		File appDir = context.getDir(path2, Context.MODE_PRIVATE);
		File dir = new File(appDir.getAbsolutePath(), dirname);
		if(file1.exists() && appDir.exists()){
			//把文件拷贝到Android程序目录
			if(!dir.exists()){
				dir.mkdirs();
			}
			File[] files = file1.listFiles();
			//拷贝文件列表
			if(files != null){
				for(File file : files){
					File f = new File(dir.getAbsolutePath(), file.getName());
					if(!f.exists()){
						try {
							copySdcardFile(file.getAbsolutePath(), f.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return dir.getAbsolutePath().toString();
	}
	
	//删除旧版本的库文件夹
	public void deleteOldDirAndFiles(String path, String dirname, Context context){
		// Deletes only the files directly in dirname; if a subdirectory remains, the final
		// dir.delete() leaves the folder in place.
		File appDir = context.getDir(path, Context.MODE_PRIVATE);
		if(appDir.exists()){
			File dir = new File(appDir.getAbsolutePath(), dirname);
			if(dir.exists()){
				File[] files = dir.listFiles();
				if(files != null){
					for(File f : files){
						f.delete();
					}
				}
				dir.delete();
			}
		}
	}
	
	//获取so库的版本号
	public int getSoLibVersionCode(String path, Context context){
		// Returns the first subdirectory name, in listFiles order, that parses as an integer, or
		// -1 if none does. With subfolders "tmp" and "3" it returns 3.
		int code = -1;
		File appDir = context.getDir(path, Context.MODE_PRIVATE);
		if(appDir.exists()){
			//获得子文件夹
			File[] dirs = appDir.listFiles();
			if(dirs != null){
				for(File f : dirs){
					if(f.isDirectory()){
						String vn = f.getName();
						try {
							code = Integer.valueOf(vn);
						} catch (Exception e) {
							e.printStackTrace();
							code = -1;
						}
						if(code != -1){
							break;
						}
					}
				}
			}
		}
		return code;
	}
	
	public boolean loadSuccess(){
		return loadSuccess;
	}
	
	/**
	 * 将SD卡中的文件复制到Android文件系统中进行存放
	 * 
	 * @param sd_file
	 * @param android_file
	 * @throws IOException
	 */
	private static void copySdcardFile(String sd_file, String android_file)
			throws IOException {
		// Reads the whole source into memory before writing, so memory use grows with the file
		// size.
		FileInputStream fis = new FileInputStream(sd_file);
		// 会自动创建文件
		FileOutputStream fos = new FileOutputStream(android_file);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;

		// 在读文件中通过字节数组的方式拷贝
		while ((len = fis.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}

		// 读取文件中的字节流输出到写入文件中
		fos.write(bos.toByteArray());

		bos.close();
		fos.close();
		fis.close();
	}
	
	/*********************ConverCallback*********************/
	
	public static interface ConvertCallback{
		void onConvertFinish(int callbackId, String path);
		
		void onConverting(int callbackId, int rate);
	}
	
	/**
	 * Registers a callback; adding one that is already registered does nothing.
	 */
	public void setConvertCallback(ConvertCallback callback){
		if(!list.contains(callback)) {
			list.add(callback);
		}
	}
	
	public void removeConvertCallback(ConvertCallback callback){
		if(list.contains(callback)) {
			list.remove(callback);
		}
	}
	
	private void converting(int callbackId, int rate){
		for(ConvertCallback cb : list){
			cb.onConverting(callbackId, rate);
		}
	}
	
	private void convertFinish(int callbackId, String path){
		for(ConvertCallback cb : list){
			cb.onConvertFinish(callbackId, path);
		}
	}
	
	/*************************Native**************************/
	
	public native void init();
	
	public native void convert2Mp3(String path, int callbackId, int quality);
	
	public native void videoCombineAudio(String pathVideo, String pathAudio, String tag, int callbackId);
	
	public native void cancelMusicConvert(int callbackId);
	
	public native void cancelMegreVideoAudio(int callbackId);
	
	public native void cancelTask(int callbackId , int todoId);
	
	
    static {
        // Runs when the class is first initialized, before any native method can be called; if the
        // library is missing, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("ffmpegutils");
    }
}
