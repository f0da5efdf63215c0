/*
 * Works out where the app keeps its local data, moves an older on-device database into that
 * folder, lets the user pick a new storage folder, and loads native libraries and checks script
 * folders stored there. Callers share one object from Instance(), and init must run before the
 * getters, because it fills mLocalDir, mPythonDir and mIsOldDb; the migration methods call it
 * themselves. After the FolderActivity screen returns a choice, resetNewLocation uses the reset
 * flag set by setlectNewLocation and then tells every registered UpdateLocationListener. fixScript
 * clears the ".link" folder under mLocalDir on a worker thread and reports progress through
 * fixScriptListener.
 */
package com.belritra.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.belritra.filemanager.folders.FolderActivity;
import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFolderUpgrade
{
	private final static String DATABASE_NAME="link.db";
	/**
	 * Makes init run once, so later calls with any other context keep the paths chosen on the
	 * first call.
	 */
	private boolean mInited=false;
	private String mLocalDir;
	private String mOldLocalDir;
	private String mPythonDir;
	/**
	 * True when a file sat at the default database path during init; both migration methods do
	 * nothing unless it is set.
	 */
	private boolean mIsOldDb=false;
	static LocalFolderUpgrade LocalFolderUpgradeInstance;
	/**
	 * Counts every showLastUpdateMessage call, including the ones that show nothing.
	 */
	private int mUpdatetimes=0;
	public interface UpdateLocationListener
	{
		void onResetLocation(String name,boolean isselectNew);
	}
	private List<UpdateLocationListener> mListeners =new ArrayList<>();
	private UpdateLocationListener mListener=null;
	public static LocalFolderUpgrade Instance()
	{
		// Creates the object on the first call and returns the same one afterward.
		if(LocalFolderUpgradeInstance == null)
			LocalFolderUpgradeInstance = new LocalFolderUpgrade();
		return LocalFolderUpgradeInstance;
	}
	public void init(Context context)
	{
		if(mInited)
			return;
		mInited=true;
		String save_dir=context.getString(R.string.save_dir);
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// With mounted external storage at "/sdcard" and save_dir "X", this gives
			// "/sdcard/X/"; the trailing separator matters because other methods append file names
			// directly.
			mLocalDir=Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ save_dir
					+ File.separator;
		}
		else
		{
			mLocalDir=context.getFilesDir().getAbsolutePath()
					+ File.separator
					+ save_dir
					+ File.separator;
		}
		mPythonDir=context.getFilesDir().getAbsolutePath()
				+ File.separator
				+ save_dir
				+ File.separator;
		// Taken before any relocation; resetNewLocation later changes mLocalDir but never this
		// copy.
		mOldLocalDir=mLocalDir;
		LibraryFileItem.mkDir(mLocalDir);
		LibraryFileItem.mkDir(mPythonDir);
		String path=context.getDatabasePath(DATABASE_NAME).getPath();
		File file=new File(path);
		mIsOldDb=file.exists()&&file.isFile();
	}

	public String getPyLocalDir()
	{
		return mPythonDir;
	}
	public String getLocalDir()
	{
		return mLocalDir;
	}
	public String getDbName()
	{
		// For mLocalDir "/sdcard/X/" this yields "/sdcard/X/.link.db".
		return mLocalDir+"."+DATABASE_NAME;
	}
	public int packageCode(Context context)
	{
		PackageManager manager = context.getPackageManager();
		// Stays 0 when the package lookup fails.
		int code = 0;
		try
		{
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			code = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return code;
	}
	public String packageName(Context context)
	{
		PackageManager manager = context.getPackageManager();
		// Stays null when the package lookup fails.
		String name=null;
		try
		{
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			name = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return name;
	}
	private boolean isOldLocalVersion(Context context)
	{
		return mIsOldDb;
	}
	public void updateOldDatabaseToNew(Context context)
	{
		init(context);
		if(!isOldLocalVersion(context))
			return;
		String path=context.getDatabasePath(DATABASE_NAME).getPath();
		// Each file is first moved into mLocalDir under its old name and then renamed to the
		// dot-prefixed name, so "link.db" ends as ".link.db" inside mLocalDir.
		LinkMobileUtil.get().movefile(path,mLocalDir);
		String newpath=mLocalDir+DATABASE_NAME;
		String newname=getDbName();
		LinkMobileUtil.get().renamefile(newpath,newname);
		// The SQLite "-shm" and "-wal" companions get the same move and rename, so the journal
		// stays next to its database.
		LinkMobileUtil.get().movefile(path+"-shm",mLocalDir);
		LinkMobileUtil.get().renamefile(newpath+"-shm",newname+"-shm");
		LinkMobileUtil.get().movefile(path+"-wal",mLocalDir);
		LinkMobileUtil.get().renamefile(newpath+"-wal",newname+"-wal");
	}
	public void updateOldVerFolderToNew(Context context)
	{
		init(context);
		if(!isOldLocalVersion(context))
			return;
		((Activity)context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AsyncTask<Context,Integer,Integer>()
				{
					ProgressDialog progressDialog;
					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();
						progressDialog=new ProgressDialog(context);
						progressDialog.setMessage(context.getString(R.string.data_upgrade));
						progressDialog.setIndeterminate(false);
						// The dialog cannot be dismissed by the user, so the screen stays blocked
						// until onPostExecute runs.
						progressDialog.setCancelable(false);
						progressDialog.setIcon(R.mipmap.ic_launcher);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.show();
					}
					@Override
					protected Integer doInBackground(Context... params)
					{
						Context con=params[0];
						init(con);
						LinkMobileUtil.get().movedir(mOldLocalDir, mLocalDir);
						return 0;
					}
					@Override
					protected void onPostExecute(Integer integer)
					{
						progressDialog.dismiss();
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
			}
		});
	}

	public void showLastUpdateMessage(final VersionModel packageBean, boolean st, final Activity activity)
	{
		// The first call never shows the toast. Later calls show it only when st is false, so a
		// second call with st false shows it.
		if (++mUpdatetimes > 1&&!st)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast toast=Toast.makeText(activity, activity.getString(R.string.last_upgrade_tip), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}
	/**
	 * Defaults to true. resetNewLocation reads it and then sets it back to true, so one false
	 * request affects only one selection.
	 */
	private boolean reset=true;
	public void setlectNewLocation(boolean reset)
	{
		this.reset = reset;
		// Uses the shared MainActivity instance as the context, so that activity must already
		// exist.
		Intent intent=new Intent(MainActivity.Instance(), FolderActivity.class);
		intent.putExtra("select_folder",mLocalDir);
		MainActivity.Instance().startActivity(intent);
	}
	public void setlectNewLocation(Context activity,boolean reset)
	{
		this.reset = reset;
		Intent intent=new Intent(activity, FolderActivity.class);
		intent.putExtra("select_folder",mLocalDir);
		activity.startActivity(intent);
	}
	/**
	 * Leaves reset unchanged, so the choice is handled by the value that is already set.
	 */
	public void setlectNewLocation(Context activity)
	{
		Intent intent=new Intent(activity, FolderActivity.class);
		intent.putExtra("select_folder",mLocalDir);
		activity.startActivity(intent);
	}
	public void resetNewLocation(Context context,String name)
	{
		// When true, the chosen folder replaces the current one, is saved as the current location
		// and resets the LibraryFileItem save folder. When false, a non-empty name different from
		// mLocalDir is added as an extra location.
		if(reset)
		{
			mLocalDir = name;
			DataBaseManager.Instance(context).updateCurLocation(mLocalDir);
			LibraryFileItem.resetLocalSaveDir(
					null,
					context.getResources().getString(R.string.save_dir));
		}
		else if(!TextUtils.isEmpty(name))
		{
			L.e("resetNewLocation",name+","+mLocalDir);
			if(!name.equals(mLocalDir))
			{
				LibraryFileItem.createTempSaveDir(name);
				DataBaseManager.Instance(context).addLocation(name);
			}
		}
		// Listeners are told in both cases, even when the false branch added nothing.
		onResetLocations(name,reset);
		reset=true;
	}
	public void setListener(UpdateLocationListener updateListener)
	{
		// Ignores null and listeners that are already registered, so each one is called once per
		// change.
		if(updateListener!=null&&!mListeners.contains(updateListener))
			mListeners.add(updateListener);
	}
	public void removeListener(UpdateLocationListener updateListener)
	{
		mListeners.remove(updateListener);
	}
	private void onResetLocations(String name,boolean isselectNew)
	{
		// Listeners must not register or unregister themselves inside the callback, because
		// changing the ArrayList during this loop throws ConcurrentModificationException.
		for(UpdateLocationListener mListener: mListeners)
		{
			mListener.onResetLocation(name, isselectNew);
		}
	}
	/**
	 * Returns true when the marker file "app.txt" already exists. Otherwise it creates the file
	 * and returns false, so the first call gives false and later calls give true. Write failures
	 * also give false.
	 */
	public static boolean isNewOpenApp(Context ctx){
		File f;
		try
		{
			String capturefolder=ctx.getExternalFilesDir(ctx.getString(R.string.save_dir)).getAbsolutePath();
			f=new File(capturefolder + File.separator + "app.txt");
			if(f.exists())
				return true;
			FileOutputStream os=new FileOutputStream(f);
			byte[]bbss = new byte[]{'\1','\0'};
			os.write(bbss);
			os.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 加载so文件
	 */
	public boolean initConfigFiles(Context context, String libPath, String pyScriptPath)
	{
		try
		{
			// Succeeds only when every file in the private lib folder loads and the script exists
			// in the cache folder; a missing or empty lib folder gives false.
			ContextWrapper c = new ContextWrapper(context);
			String path = c.getDir(libPath, Context.MODE_PRIVATE)
					.getAbsolutePath();
			File libFiles = new File(path);
			File[] files = libFiles.listFiles();
			File script = new File(context.getCacheDir(), pyScriptPath);
			boolean libLoadSuccess = loadSoFiles(files);
			return libLoadSuccess && FileUtils.fileExists(script.getAbsolutePath());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	public boolean initConfigFiles()
	{
		try
		{
			// Checks "<mLocalDir>.link/python3". If it exists but its first entry cannot be
			// listed, the whole python3 folder is deleted and false is returned, so it gets set up
			// again. Any exception also returns false.
			String libScript = getLocalDir() + ".link" + File.separator + "python3";
			File script = new File(libScript);
			String absolutePath = script.getAbsolutePath();
			if (FileUtils.exists(absolutePath))
			{
				File[] files = script.listFiles();
				if (files == null || files[0].listFiles() == null)
				{
					FileUtils.deleteFile(absolutePath, true);
					return false;
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	public boolean pyScript(Context context, String pyScriptPath)
	{
		File script = new File(context.getCacheDir(), pyScriptPath);
		return FileUtils.exists(script.getAbsolutePath());
	}

	/**
	 * 拷贝.so文件到指定目录并加载
	 */
	private void copy2Library(Context context, String libDirectory, List<File> soFiles)
	{
		try
		{
			// Copies each .so into the app-private folder named libDirectory, then loads every
			// file in that folder, including files copied by earlier calls.
			ContextWrapper c = new ContextWrapper(context);
			String libPath = c.getDir(libDirectory, Context.MODE_PRIVATE)
					.getAbsolutePath();
			File libFiles = new File(libPath);

			if (!soFiles.isEmpty())
			{
				for (int i = 0; i < soFiles.size(); i++)
				{
					File file = soFiles.get(i);
					String pathname = file.getAbsolutePath();
					File temp = new File(libFiles.getAbsolutePath(), file.getName());
					FileUtils.copySdcardFile(pathname, temp.getAbsolutePath());
				}

				File[] files = libFiles.listFiles();
				if (files != null)
					for (File soFile : files)
					{
						System.load(soFile.getAbsolutePath());
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public boolean loadSoFiles(File[] files)
	{
		// Stops at the first file whose MD5 matches and deletes it. Files loaded before it stay
		// loaded, and a later call can try again once the file is replaced.
		if (files != null && files.length != 0)
		{
			for (int i = 0; i < files.length; i++)
			{
				File file = files[i];
				String md5 = MD5Utils.getFileMD5(file);
				// MD5 of an empty file: the library is broken
				if (md5.equals("D41D8CD98F00B204E9800998ECF8427E"))
				{
					FileUtils.deleteFile(file.getAbsolutePath());
					return false;
				}
				System.load(file.getAbsolutePath());
				L.e("files", files[i].getAbsolutePath());
			}
			return true;
		}
		return false;
	}

	public List<File> loadSo(Context context, String fileDirectory, String libDirectory)
	{
		List<File> files = new ArrayList<>();
		File libs = new File(fileDirectory);
		if (libs.exists())
		{
			File[] listFiles = libs.listFiles();
			if(listFiles != null)
			{
				List<File> soFile = new ArrayList<>();
				for (File file :
						listFiles)
				{
					// Splits the listing: .so files are copied and loaded, and everything else is
					// returned to the caller.
					if (file.getAbsolutePath().endsWith(".so"))
					{
						soFile.add(file);
					}
					else
					{
						files.add(file);
					}
				}
				copy2Library(context, libDirectory, soFile);
			}
		}
		return files;
	}

	/**
	 * 修复配置文件
	 */
	public void fixScript(fixScriptListener listener)
	{
		// The listener is called from this new thread, so any UI changes it makes must be posted
		// to the main thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				String configFilePath = getLocalDir() + ".link";
				L.e("fixScript", "path:" + configFilePath);
				// Taken once before deleting and used as the fixed base for every progress figure.
				long fileCount = FileUtils.getFileCount(configFilePath);
				L.e("fileCount", fileCount + "");
				deleteFileWithProgress(configFilePath, fileCount, listener);
			}
		}).start();
	}

	public void deleteFileWithProgress(String path, long fileCount, fixScriptListener listener)
	{
		File file = new File(path);
		// listFiles returns null when the path is missing or is not a folder; that counts as
		// already done and reports 100.
		if(file.listFiles() == null)
		{
			if (listener != null)
				listener.onFix(100);
			return;
		}
		if (file.listFiles().length >= 0)
		{
			File[] files = file.listFiles();
			// Reports once before any deletion, then again after each child is removed.
			countRestCount(path, fileCount, listener);
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				if (f.isDirectory())
				{
					FileUtils.deleteFileAndFolder(f.getAbsolutePath());
				}
				else
				{
					f.delete();
				}
				countRestCount(path, fileCount, listener);
			}
		}
		// Removes the now-empty ".link" folder. The final report is 100 no matter what the last
		// count gave.
		file.delete();
		if (listener != null)
			listener.onFix(100);
	}

	public void countRestCount(String f, long fileCount, fixScriptListener listener)
	{
		long count = FileUtils.getFileCount(f);
		// With fileCount 10 and 4 files left, progress is 1 - 0.4 = 0.6, reported as 60.
		float progress = 1 - (count / (float) fileCount);
		L.e("countRestCount", count + "," + fileCount);
		L.e("progress", progress + "");
		try
		{
			// Each report waits 500 ms on the calling thread, so a folder with n children takes at
			// least (n + 1) × 0.5 s to clear.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if (listener != null)
			listener.onFix((int) (progress * 100));
	}

	public interface fixScriptListener
	{
		/**
		 * Receives a percentage from 0 to 100, called from the worker thread.
		 */
		void onFix(int progress);
	}
}
