/*
 * Lets the user browse directories and pick the download folder. Entries for the current directory
 * `mPath` come from `ChapterStore` and are shown in a list whose rows carry radio buttons. Tapping
 * a row opens a directory, the up entry moves to the parent, and a radio button marks a folder.
 * The new-folder entry opens a dialog that ends in `selectSubFolder`. `selPath` and
 * `selPathParent` hold the chosen folder across these steps. The confirm button writes them to
 * `save_dir` and `save_dir_parent` only when the chosen folder is writable.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cc.bridetec.kuqi.cjsge.store.ChapterStore;
import cc.bridetec.kuqi.cjsge.model.FileEntry;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

public class FileBrowserPresenter
  extends BaseListFragment
{
  /**
   * Fallback for `selPath` when no `save_dir` preference has been stored yet: the root of external
   * storage.
   */
  private static final String defaultSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
  private Button bConfirm;
  private Button bDialogCancel;
  private TextView bDirTop;
  /**
   * True only while some entry is marked as chosen; confirm refuses to save while it is false.
   */
  private boolean bItemSelected = false;
  private TextView bNewDir;
  private TextView pathText;
  private List<FileEntry> entries = new ArrayList();
  /**
   * Directory currently listed; changed by opening a row or by the up entry.
   */
  private File mPath;
  /**
   * Canonical path of the chosen folder, compared with entry paths in `refreshList` to restore the
   * radio mark.
   */
  private String selPath;
  private String selPathParent;
  
  public FileBrowserPresenter(View paramView, FragmentActivity paramFragmentActivity, File paramFile)
  {
    // The fields are set before `init` runs, so anything it triggers already sees the starting
    // directory and selection.
    this.mPath = paramFile;
    this.selPath = PrefUtil.getString("save_dir", defaultSaveDir);
    this.selPathParent = this.mPath.getAbsolutePath();
    init(paramView, paramFragmentActivity);
  }
  
  // Sets the dialog's private "mShowing" flag so a button click can keep the dialog open
  void setDialogShowing(DialogInterface paramDialogInterface, boolean paramBoolean)
  {
    try
    {
      // The field is looked up on the superclass of the dialog's runtime class, so this depends on
      // the dialog's class hierarchy; any failure is printed and the dialog keeps its normal
      // behaviour.
      Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
      localField.setAccessible(true);
      localField.set(paramDialogInterface, paramBoolean);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  private void showCreateFolderDialog()
  {
    EditText localEditText = new EditText(this.activity);
    // The field is prefilled and select-all-on-focus is set, so typing replaces the suggested name
    // at once.
    localEditText.setText(this.activity.getResources().getString(2131034215));
    localEditText.setSelectAllOnFocus(true);
    localEditText.requestFocus();
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    // Folder names are cut to at most 14 characters as they are typed.
    localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
    // Both listeners get the same `EditText`, one to read the name and both to hide the keyboard.
    localBuilder.setTitle(this.activity.getResources().getString(2131034215)).setIcon(2130837505).setView(localEditText).setNegativeButton(this.activity.getResources().getString(2131034217), new CancelClickListener(this, localEditText));
    localBuilder.setPositiveButton(this.activity.getResources().getString(2131034216), new ConfirmFolderListener(this, localEditText));
    localBuilder.show();
  }
  
  public final FileEntry getEntry(int paramInt)
  {
    return (FileEntry)this.entries.get(paramInt);
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    return getEntry(paramInt);
  }
  
  @Override
  public final void initViews()
  {
    this.rootView.findViewById(2131230956).setOnClickListener(this);
    this.bConfirm = ((Button)this.rootView.findViewById(2131230964));
    this.bConfirm.setOnClickListener(this);
    this.bDialogCancel = ((Button)this.rootView.findViewById(2131230965));
    this.bDialogCancel.setOnClickListener(this);
    this.bDirTop = ((TextView)this.rootView.findViewById(2131230959));
    this.bDirTop.setOnClickListener(this);
    this.pathText = ((TextView)this.rootView.findViewById(2131230958));
    try
    {
      this.pathText.setText(this.mPath.getCanonicalPath());
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    this.bNewDir = ((TextView)this.rootView.findViewById(2131230960));
    this.bNewDir.setOnClickListener(this);
    showEmptyHint(2131230963);
  }
  
  @Override
  public final void refreshList()
  {
    // Replaces the whole list, so any radio mark is lost and is rebuilt below from `selPath`.
    this.entries = ChapterStore.getInstance().listEntries(this.mPath);
    this.count = 0;
    int i;
    // On a null or empty listing `count` stays 0 and the scroll target stays 0.
    if ((this.entries != null) && (this.entries.size() != 0))
    {
      this.count = this.entries.size();
      // `i` ends as the index of the entry matching `selPath`. For example, with `selPath`
      // "/sdcard/Books" and entries [Audio, Books], `i` becomes 1 and the list scrolls to row 1.
      i = 0;
      try
      {
        Iterator localIterator = this.entries.iterator();
        i = 0;
        while (localIterator.hasNext())
        {
          FileEntry localFileEntry = (FileEntry)localIterator.next();
          if (localFileEntry.file.getCanonicalPath().equals(this.selPath))
          {
            localFileEntry.selected = true;
            this.bItemSelected = true;
            break;
          }
          i++;
        }
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    else
    {
      i = 0;
    }
    this.adapter.notifyDataSetChanged();
    if (this.bItemSelected) {
      this.listView.setSelection(i);
    } else {
      this.listView.setSelection(0);
    }
    // Only shows the new-folder entry; hiding it for read-only directories is done in the up
    // branch of `onClick`.
    if (this.mPath.canWrite()) {
      this.bNewDir.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public final void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    // Both of these views just close the browser without saving.
    case 2131230956: 
    case 2131230965: 
      close();
      break;
    case 2131230959: 
      // At the root `getParentFile` is null, so the up entry does nothing.
      if (this.mPath.getParentFile() != null) {
        try
        {
          this.mPath = this.mPath.getParentFile();
          this.pathText.setText(this.mPath.getCanonicalPath());
          refreshList();
          // Reaching the root hides the up entry (8 is `View.GONE`); `onItemClick` shows it again.
          if (this.mPath.getParentFile() == null) {
            this.bDirTop.setVisibility(View.GONE);
          }
          if (!this.mPath.canWrite()) {
            this.bNewDir.setVisibility(View.GONE);
          }
        }
        catch (IOException localIOException1)
        {
          localIOException1.printStackTrace();
        }
      }
      break;
    case 2131230960: 
      showCreateFolderDialog();
      break;
    case 2131230964: 
      // Both a marked folder and write access are required before the preferences are touched.
      if (this.bItemSelected)
      {
        if (new File(this.selPath).canWrite())
        {
          // The folder and its parent are stored together, so later readers see a consistent pair.
          PrefUtil.putString("save_dir", this.selPath);
          PrefUtil.putString("save_dir_parent", this.selPathParent);
          ToastUtil.show("成功设置" + this.selPath + "为下载路径");
          close();
          break;
        }
        ToastUtil.show("无法保存至此文件夹，请重设！");
        break;
      }
      ToastUtil.show(this.activity.getResources().getString(2131034214));
      break;
    // This id belongs to the radio button in each row; `getView` put the row position into its
    // tag.
    case 2131230967: 
    {
      int i = ((Integer)paramView.getTag()).intValue();
      // Clears every mark first, so at most one entry is ever chosen.
      Iterator localIterator = this.entries.iterator();
      while (localIterator.hasNext()) {
        ((FileEntry)localIterator.next()).selected = false;
      }
      // Because all marks were just cleared, `bool` is false here, so the tapped entry always ends
      // up selected.
      boolean bool = ((FileEntry)this.entries.get(i)).selected;
      ((FileEntry)this.entries.get(i)).selected = (!bool);
      if (((FileEntry)this.entries.get(i)).selected != bool)
      {
        if (!bool) {
          ((FileEntry)this.entries.get(i)).selected = true;
        } else {
          ((FileEntry)this.entries.get(i)).selected = false;
        }
      }
      try
      {
        this.selPath = ((FileEntry)this.entries.get(i)).file.getCanonicalPath();
        // The parent is taken from the entry itself, because a radio tap can choose a folder
        // without opening it.
        this.selPathParent = ((FileEntry)this.entries.get(i)).file.getParentFile().getCanonicalPath();
        this.pathText.setText(this.selPath);
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
      }
      this.adapter.notifyDataSetChanged();
      this.bItemSelected = true;
      break;
    }
    default: 
      break;
    }
  }
  
  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Rows that are not directories ignore the tap; only directories can be opened.
    if (FileEntry.isDirectory(((FileEntry)this.entries.get(paramInt)).file))
    {
      // Opening a directory drops the current choice; `refreshList` marks it again only if
      // `selPath` is listed inside.
      this.bItemSelected = false;
      this.mPath = ((FileEntry)this.entries.get(paramInt)).file;
      try
      {
        this.pathText.setText(this.mPath.getCanonicalPath());
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      this.bDirTop.setVisibility(View.VISIBLE);
      refreshList();
    }
  }
  
  // Selects the named sub folder of the current directory, creating it if it does not exist yet
  void selectSubFolder(String paramString)
  {
    try
    {
      refreshList();
      Iterator localIterator = this.entries.iterator();
      boolean found = false;
      int index = 0;
      int selection = 0;
      while (localIterator.hasNext())
      {
        FileEntry localFileEntry = (FileEntry)localIterator.next();
        // Entries are matched by canonical path against "<current dir>/<name>", so the typed name
        // must equal the folder's actual name.
        if (localFileEntry.file.getCanonicalPath().equals(this.mPath.getCanonicalFile() + "/" + paramString))
        {
          localFileEntry.selected = true;
          ToastUtil.show(this.activity.getResources().getString(2131034218));
          found = true;
          selection = index;
        }
        else
        {
          localFileEntry.selected = false;
        }
        index++;
      }
      // The folder is made only when no listed entry matched. The list is then reloaded and
      // searched again so the new row can be marked and scrolled to.
      if (!found)
      {
        new File(this.mPath.getCanonicalFile() + "/" + paramString).mkdirs();
        refreshList();
        Iterator localIterator2 = this.entries.iterator();
        int index2 = 0;
        selection = 0;
        while (localIterator2.hasNext())
        {
          FileEntry localFileEntry2 = (FileEntry)localIterator2.next();
          if (localFileEntry2.file.getCanonicalPath().equals(this.mPath.getCanonicalFile() + "/" + paramString))
          {
            localFileEntry2.selected = true;
            selection = index2;
          }
          else
          {
            localFileEntry2.selected = false;
          }
          index2++;
        }
      }
      this.adapter.notifyDataSetChanged();
      // The selection is set from the typed name whether the folder was found or just created.
      this.selPath = (this.mPath.getCanonicalFile() + "/" + paramString);
      this.pathText.setText(this.selPath);
      this.selPathParent = this.mPath.getCanonicalPath();
      this.bItemSelected = true;
      this.listView.setSelection(selection);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Rows are inflated only when there is no recycled view; reused rows keep their `ViewHolder`
    // in the tag.
    if (paramView == null)
    {
      paramView = this.inflater.inflate(2130903085, null);
      ViewHolder localViewHolder = new ViewHolder();
      localViewHolder.title = ((TextView)paramView.findViewById(2131230966));
      localViewHolder.radioButton = ((RadioButton)paramView.findViewById(2131230967));
      paramView.setTag(localViewHolder);
    }
    ViewHolder localViewHolder = (ViewHolder)paramView.getTag();
    FileEntry localFileEntry = getEntry(paramInt);
    localViewHolder.title.setText(localFileEntry.name);
    localViewHolder.radioButton.setChecked(localFileEntry.selected);
    // The position tag is how the radio branch of `onClick` knows which entry was tapped.
    localViewHolder.radioButton.setTag(Integer.valueOf(paramInt));
    localViewHolder.radioButton.setOnClickListener(this);
    return paramView;
  }
}
