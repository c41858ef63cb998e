/*
 * Runs the modal dialogs of the FaceRecognition screen: a face record editor with a swipeable
 * photo pager, plus editors for LED scroller, HTTP notification and alarm output settings. Each
 * Show method inflates a layout and fills it. The face, LED and HTTP editors work on a clone of
 * the object passed in. On Save the entered values are written back into that working copy and
 * validated in a fixed order. The first failure shows a toast and reopens the same dialog from the
 * working copy, so the user's input is kept. Success hands the result to a save or update method
 * on the parent. Photo bitmaps load on demand: the dialog asks the parent for an image, and the
 * parent returns it through showPhotoImage. The static working copies and the alarm flag are
 * shared by every instance of this class.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only one face, LED or alarm dialog view at a time in DialogView; the HTTP dialog uses
 * HttpView, so it does not replace that view. The clickButton listener routes taps from all of
 * these views by view id.
 */
public class FaceRecognition_Dialog implements TypeDefine {
	/**
	 * Host activity. It supplies the Context for inflating layouts and reading resources, and it
	 * receives photo requests and saved settings.
	 */
	public FaceRecognition parent;

	/**
	 * Set by the face, LED and alarm dialogs only. The HTTP dialog is never stored here, so
	 * isDialogShow does not report it.
	 */
	private AlertDialog mainDialog;
	/**
	 * Working copy edited by the face dialog. It is static, so every instance of this class sees
	 * the same object.
	 */
	private static FaceRecognition.PhotoBaseOO mPhotoBaseOO;
	/**
	 * Untouched clone taken in initParams. saveDialogSetting compares against it to skip the
	 * server update when no text field changed.
	 */
	private FaceRecognition.PhotoBaseOO orgPhotoBaseOO;
	private static FaceRecognition.LedScrollerBaseOO mLedScrollerBaseOO;
	/**
	 * Text colours for the selected and unselected halves of the alarm HIGH/LOW toggle.
	 */
	private int textColorBtnOn;
	private int textColorBtnOff;
	/**
	 * Root of the most recently inflated face, LED or alarm layout. Every findViewById in the face
	 * save paths reads whichever layout was inflated last.
	 */
	private View DialogView;
	private View HttpView;
	private TextView tvLedScrollerModule, tvLedScrollerAction, tvLprHttpMethod, tvActiveHigh, tvActiveLow;
	private EditText etAlarmOutDuration, etLprLedScrollerIPAddress, etLprLedScrollerPort, etLprLedScrollerStartX;
	private EditText etLprLedScrollerStartY, etLprLedScrollerWidth, etLprLedScrollerHeight, etLprLedScrollerSpeed;
	private EditText etLprLedScrollerStay, etLprHttpPostData, etLprHttpUrl, etLprHttpUsername, etLprHttpPassword;
	private EditText etLprHttpAliasItem1, etLprHttpAliasItem2, etLprHttpAliasItem3, etLprHttpAliasItem4;
	private TextView tvLprHttpAliasItem1, tvLprHttpAliasItem2, tvLprHttpAliasItem3, tvLprHttpAliasItem4;
	private ViewPager vpPhotoPager;
	/**
	 * One inflated view per stored photo, optionally followed by an add page. A list position
	 * equals both the pager position and the index into the comma-separated Photo names.
	 * ShowPhotoPager replaces the whole list.
	 */
	private List<View> lvFacePhotoPager;
    /**
     * Marks pages after the first whose image was already requested, so swiping back does not
     * request it again. The array is reset whenever the photo set changes.
     */
    private boolean bCheckPhoto[] = new boolean[FaceRecognition.MaxPhoto];
    /**
     * Static state of the alarm toggle; true selects HIGH.
     */
    private static boolean IsActiveHigh = true;
    /**
     * Set once a photo is added or deleted. Cancel, or a Save with no text changes, then asks the
     * parent to refresh its list.
     */
    private boolean hasUpdatedFlag = false;
    private static FaceRecognition.HttpBaseOO mHttpBaseOO;
    private String sMethodArr[];
    /**
     * Raw alias keys not yet chosen. Positions match the localized labels built by getAliasDesc,
     * so a picker index selects both.
     */
    private String sAliasArr[];
    private String sActionArr[];
    /**
     * Localized list labels at index 0 white, 1 black, 2 visitor. These positions match iFaceList
     * and getFaceListValue.
     */
    private String sFaceListArr[] = new String[3];
    private int iMethod = 0;
    private int iAction = 0;
    private int iFaceList = 0;
    private ImageView ivLprHttpAliasDel1, ivLprHttpAliasDel2, ivLprHttpAliasDel3, ivLprHttpAliasDel4, ivLprHttpAliasAddBtn;
    private LinearLayout llLprHttpPostData, llLprHttpAliasItem1, llLprHttpAliasItem2, llLprHttpAliasItem3, llLprHttpAliasItem4;
    private TextView tvFaceList;



    /**
     * Reads both toggle colours once, so showAlarmOutActive does not look them up on each redraw.
     */
    public FaceRecognition_Dialog(FaceRecognition _parent) {
		LOG(LL.V, "RuleEngine_Detail_Dialog create()");
		parent = _parent;
		textColorBtnOn = parent.getResources().getColor(R.color.white);
		textColorBtnOff = parent.getResources().getColor(R.color.header_bg);
	}

	private void LOG(LL l, String s) {
		PelmetraLib.LOG(l, "DDD_Dialog", s);
	}

    /**
     * Call this before ShowPhotoDetailDialog, since both copies are read there. If cloning throws,
     * only the stack trace is printed and both fields keep their earlier values.
     */
    public void initParams(FaceRecognition.PhotoBaseOO peopleBaseOO) {
    	bCheckPhoto = new boolean[FaceRecognition.MaxPhoto];
    	try {
	    	mPhotoBaseOO = (FaceRecognition.PhotoBaseOO) peopleBaseOO.clone();
	    	orgPhotoBaseOO = (FaceRecognition.PhotoBaseOO) peopleBaseOO.clone();
    	} catch (CloneNotSupportedException e) {
	    	e.printStackTrace();
		}
    }

    /**
     * Runs after the parent has added a photo. It copies the new count, the name list and the UID,
     * then rebuilds the pager on the last photo page. For example, with two photos it opens page
     * 1, which shows the new image.
     */
    public void AddPhotoOK(FaceRecognition.PhotoBaseOO peopleBaseOO) {
    	hasUpdatedFlag = true;
    	bCheckPhoto = new boolean[FaceRecognition.MaxPhoto];
    	mPhotoBaseOO.PhotoImages = peopleBaseOO.PhotoImages;
    	mPhotoBaseOO.Photo = peopleBaseOO.Photo;
		mPhotoBaseOO.UID = peopleBaseOO.UID;
    	ShowPhotoPager(mPhotoBaseOO.PhotoImages-1);
    }

    /**
     * The current page is read from the old pager before the rebuild. Deleting page 0 drops the
     * cached first bitmap, so ShowPhotoPager fetches the image that is now first instead of
     * showing the removed one. The pager then reopens at the same index.
     */
    public void DelPhotoOK(FaceRecognition.PhotoBaseOO peopleBaseOO) {
    	hasUpdatedFlag = true;
    	bCheckPhoto = new boolean[FaceRecognition.MaxPhoto];
    	mPhotoBaseOO.PhotoImages = peopleBaseOO.PhotoImages;
    	mPhotoBaseOO.Photo = peopleBaseOO.Photo;
		int pageIndex = GetPhotoPagerIndex();
		if(pageIndex == 0) {
			mPhotoBaseOO.PHOTO_1 = null;
		}
    	ShowPhotoPager(pageIndex);
    }

	/**
	 * Inflates the face editor and fills it from mPhotoBaseOO, starting the pager on page 0.
	 * saveDialogSetting calls this again after a failed check; the fields then show what the user
	 * typed, because those values were already written to the working copy.
	 */
	public void ShowPhotoDetailDialog() {
		DialogView = View.inflate(parent, R.layout.face_recog_dialog, null);
		vpPhotoPager = (ViewPager) DialogView.findViewById(R.id.vpPhotoPager);
		ShowPhotoPager(0);
		EditText etFaceName = (EditText) DialogView.findViewById(R.id.etFaceName);
		etFaceName.setText(mPhotoBaseOO.Username);

		EditText etFaceCardNumber = (EditText) DialogView.findViewById(R.id.etFaceCardNumber);
		etFaceCardNumber.setText(mPhotoBaseOO.Card);

		// These must be set before getFaceListDesc below, which returns one of them by index.
		sFaceListArr[0] = parent.getString(R.string.lprListWhite);
		sFaceListArr[1] = parent.getString(R.string.lprListBlack);
		sFaceListArr[2] = parent.getString(R.string.lprListVisitor);
		tvFaceList = (TextView) DialogView.findViewById(R.id.tvFaceList);
		tvFaceList.setText(getFaceListDesc());
		tvFaceList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickFaceList();
			}
		});

		EditText etFaceSimilarity = (EditText) DialogView.findViewById(R.id.etFaceSimilarity);
		etFaceSimilarity.setText(mPhotoBaseOO.Similarity);
		// Restricts typed similarity to the range 1 to 100.
		etFaceSimilarity.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax("1", "100")});

		EditText etFaceRemarks = (EditText) DialogView.findViewById(R.id.etFaceRemarks);
		// If decoding the stored remarks throws, the field stays empty and the dialog still opens.
		try {
			etFaceRemarks.setText(Base64CoderPush.decodeString(mPhotoBaseOO.Remarks));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		String title = parent.getString(R.string.faceRecognition);
		// With setCancelable(false), only the two buttons close the dialog. In add mode, once a
		// photo has been added, Cancel asks the parent to delete the new face UID. Otherwise
		// Cancel refreshes the list if photos changed.
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent).setTitle(title).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(parent.AddModeFlag && parent.AddOkFlag)
					parent.DeleteFaceUidItem();
				else
					checkUpdated();
			}
		}).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveDialogSetting();
			}
		}).setView(DialogView).setCancelable(false).show();
	}

	/**
	 * True only while the last face, LED or alarm dialog is still on screen.
	 */
	public boolean isDialogShow() {
		return mainDialog != null && mainDialog.isShowing();
	}

	/**
	 * Builds one page per stored photo. An add page is appended when there are fewer than MaxPhoto
	 * photos, unless add mode already holds a photo. The add layout depends on the first missing
	 * name suffix. Photo "a_0.jpg,a_1.jpg" lacks "_2.jpg", so face_recog_photo_add_page2 is used.
	 * With no photos, or no "_0.jpg", the base add layout is used.
	 */
	private void ShowPhotoPager(int pageIndex) {
		parent.getLayoutInflater();
		LayoutInflater mInflater = LayoutInflater.from(parent);

		lvFacePhotoPager = new ArrayList<View>();
		Log.v("AAA", "000 ShowPhotoPager mPhotoBaseOO.PhotoImages=" + mPhotoBaseOO.PhotoImages);

		if(mPhotoBaseOO.PhotoImages > 0) {
			for(int i=0; i < mPhotoBaseOO.PhotoImages; i++) {
				lvFacePhotoPager.add(mInflater.inflate(R.layout.face_recog_photo_page, null));
			}
		}
		// In add mode, the add page appears only while the record has no photo yet.
		if(mPhotoBaseOO.PhotoImages < FaceRecognition.MaxPhoto && !(parent.AddModeFlag && mPhotoBaseOO.PhotoImages > 0)) {
			int layoutId = R.layout.face_recog_photo_add_page;
			if (mPhotoBaseOO.PhotoImages != 0 && mPhotoBaseOO.Photo.indexOf("_0.jpg") >= 0) {
				if (mPhotoBaseOO.Photo.indexOf("_1.jpg") < 0) {
					layoutId = R.layout.face_recog_photo_add_page1;
				} else if (mPhotoBaseOO.Photo.indexOf("_2.jpg") < 0) {
					layoutId = R.layout.face_recog_photo_add_page2;
				} else if (mPhotoBaseOO.Photo.indexOf("_3.jpg") < 0) {
					layoutId = R.layout.face_recog_photo_add_page3;
				}
			}
			lvFacePhotoPager.add(mInflater.inflate(layoutId, null));
		}
		Log.v("AAA", "000 ShowPhotoPager lvFacePhotoPager.size()=" + lvFacePhotoPager.size());

		// Pager
		PagerAdapter pa = new PagerAdapter() {
			// The page count follows the list, so an add page counts as one extra page.
			@Override public int getCount() {
				return lvFacePhotoPager.size();
			}
			// Skips positions past the end of the current list, so an index outside it never
			// throws.
			@Override public void destroyItem(ViewGroup container, int position, Object object) {
				if(position < lvFacePhotoPager.size()) {
					((ViewPager) container).removeView(lvFacePhotoPager.get(position));
				}
			}
			// The page view itself is returned as the key, which is why isViewFromObject compares
			// identity.
			@Override public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(lvFacePhotoPager.get(position));
				return lvFacePhotoPager.get(position);
			}
			@Override public boolean isViewFromObject(View v, Object obj) {
				return v == obj;
			}
		};

		vpPhotoPager.setAdapter(pa);
		vpPhotoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
			}
			@Override public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
			}
			// The dots and the on-demand image fetch are refreshed on every scroll-state change,
			// not on onPageSelected.
			@Override public void onPageScrollStateChanged(int state) {
				displayPageStatus();
			}
		});

		// The explicit refresh makes the dots, and any fetch, match the starting page right away.
		vpPhotoPager.setCurrentItem(pageIndex);
		displayPageStatus();

		// The first photo is shown from the cached bitmap when one exists; otherwise it is
		// requested. Later pages are fetched on demand by displayPageStatus.
		if(mPhotoBaseOO.PhotoImages != 0) {
			if(mPhotoBaseOO.PHOTO_1 == null) {
				GetPhotoImages(0);
			} else {
				ImageView ivPhotoPageImage = (ImageView) lvFacePhotoPager.get(0).findViewById(R.id.ivPhotoPageImage);
				ivPhotoPageImage.setImageBitmap(mPhotoBaseOO.PHOTO_1);
			}
		}

		// With exactly one photo, the delete icon on its page is hidden, which leaves no way to
		// remove the last photo here.
		if(mPhotoBaseOO.PhotoImages == 1) {
			ImageView ivDelete = (ImageView) lvFacePhotoPager.get(0).findViewById(R.id.ivDelete);
			ivDelete.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Five fixed dots: the one matching the current page is drawn on. Dot n is visible only when
	 * the list has at least n pages, and the first dot is never hidden. For a page after the first
	 * that holds a photo, the image is requested once. With 2 photos plus an add page, dots 1 to 3
	 * show. Page 1 triggers one fetch. Page 2 is the add page: PhotoImages 2 > 2 is false, so
	 * nothing is fetched.
	 */
	private void displayPageStatus() {
		ImageView ivCirclePage1 = (ImageView)DialogView.findViewById(R.id.ivCirclePage1);
		ImageView ivCirclePage2 = (ImageView)DialogView.findViewById(R.id.ivCirclePage2);
		ImageView ivCirclePage3 = (ImageView)DialogView.findViewById(R.id.ivCirclePage3);
		ImageView ivCirclePage4 = (ImageView)DialogView.findViewById(R.id.ivCirclePage4);
		ImageView ivCirclePage5 = (ImageView)DialogView.findViewById(R.id.ivCirclePage5);

		int pageIndex = vpPhotoPager.getCurrentItem();
		ivCirclePage1.setBackgroundResource(pageIndex == 0 ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		ivCirclePage2.setBackgroundResource(pageIndex == 1 ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		ivCirclePage3.setBackgroundResource(pageIndex == 2 ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		ivCirclePage4.setBackgroundResource(pageIndex == 3 ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		ivCirclePage5.setBackgroundResource(pageIndex == 4 ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);

		ivCirclePage2.setVisibility(lvFacePhotoPager.size() > 1 ? View.VISIBLE : View.GONE);
		ivCirclePage3.setVisibility(lvFacePhotoPager.size() > 2 ? View.VISIBLE : View.GONE);
		ivCirclePage4.setVisibility(lvFacePhotoPager.size() > 3 ? View.VISIBLE : View.GONE);
		ivCirclePage5.setVisibility(lvFacePhotoPager.size() > 4 ? View.VISIBLE : View.GONE);

		if(pageIndex > 0) {
			if(mPhotoBaseOO.PhotoImages > pageIndex && !bCheckPhoto[pageIndex]) {
				bCheckPhoto[pageIndex] = true;
				GetPhotoImages(pageIndex);
			}
		}
	}

	/**
	 * Returns 0 when no pager has been built yet or the list is empty.
	 */
	public int GetPhotoPagerIndex() {
		if(vpPhotoPager != null && lvFacePhotoPager.size() > 0)
			return vpPhotoPager.getCurrentItem();
		return 0;
	}

	/**
	 * Builds the relative path "uid/name" from the comma-separated Photo names. For page 1 of
	 * "a_0.jpg,a_1.jpg" with UID "7", the path is "007/a_1.jpg". UIDs of three or more characters
	 * are used unchanged.
	 */
	private void GetPhotoImages(int pageIndex) {
		String photo[] = mPhotoBaseOO.Photo.split(",");
		String photoName = photo[pageIndex];
		String uid = mPhotoBaseOO.UID;
		// Pad the UID to three digits for the photo folder
		if(uid.length() == 1)
			uid = "00" + uid;
		if(uid.length() == 2)
			uid = "0" + uid;
		String url_photo = uid + "/" + photoName;

		// The page index is passed as a string together with the path.
		parent.GetPhotoImages(""+pageIndex, url_photo);
	}

	/**
	 * Caches the bitmap for pages 0 to 2 in PHOTO_1 to PHOTO_3; page 3 is shown but not cached.
	 * The page must still exist in lvFacePhotoPager.
	 */
	public void showPhotoImage(int pageIndex, Bitmap bitmap) {
		if(pageIndex == 0) mPhotoBaseOO.PHOTO_1 = bitmap;
		else if(pageIndex == 1) mPhotoBaseOO.PHOTO_2 = bitmap;
		else if(pageIndex == 2) mPhotoBaseOO.PHOTO_3 = bitmap;

		ImageView ivPhotoPageImage = (ImageView) lvFacePhotoPager.get(pageIndex).findViewById(R.id.ivPhotoPageImage);
		ivPhotoPageImage.setImageBitmap(bitmap);
	}

	/**
	 * Shows the add-source panel on the current page. Any exception, such as a page without that
	 * panel, is only printed.
	 */
	public void showPhotoAddIcon() {
		try {
			int pageIndex = vpPhotoPager.getCurrentItem();
			LinearLayout llPhotoAddFrom = (LinearLayout) lvFacePhotoPager.get(pageIndex).findViewById(R.id.llPhotoAddFrom);
			llPhotoAddFrom.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every field into the working copy before checking, so a reopened dialog keeps the
	 * input. The checks run in this order: name, card, similarity. Remarks are encoded before the
	 * comparison because orgPhotoBaseOO holds them encoded. If nothing changed, the list is only
	 * refreshed when photos changed. Otherwise a query such as
	 * "update&userID=12&username=guest&card=100&list=WHITE&similarity=80&remarks=..." goes to
	 * UpdateFaceCGI.
	 */
	private void saveDialogSetting() {
		EditText etFaceName = (EditText) DialogView.findViewById(R.id.etFaceName);
		mPhotoBaseOO.Username = etFaceName.getText().toString();
		EditText etFaceCardNumber = (EditText) DialogView.findViewById(R.id.etFaceCardNumber);
		mPhotoBaseOO.Card = etFaceCardNumber.getText().toString();
		mPhotoBaseOO.List = getFaceListValue();
		EditText etFaceSimilarity = (EditText) DialogView.findViewById(R.id.etFaceSimilarity);
		mPhotoBaseOO.Similarity = etFaceSimilarity.getText().toString();
		EditText etFaceRemarks = (EditText) DialogView.findViewById(R.id.etFaceRemarks);
		mPhotoBaseOO.Remarks = Base64CoderPush.encodeString(etFaceRemarks.getText().toString());

		if(mPhotoBaseOO.Username.equals("")) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.faceName)));
			ShowPhotoDetailDialog();
		} else if(mPhotoBaseOO.Card.equals("") || isInvalidCardNumber()) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.faceCardNumber)));
			ShowPhotoDetailDialog();
		} else if(mPhotoBaseOO.Similarity.equals("")) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.faceSimilarity)));
			ShowPhotoDetailDialog();
		} else {
			boolean isNoChange = orgPhotoBaseOO.Username.equals(mPhotoBaseOO.Username);
			isNoChange = isNoChange && orgPhotoBaseOO.Card.equals(mPhotoBaseOO.Card);
			isNoChange = isNoChange && orgPhotoBaseOO.List.equals(mPhotoBaseOO.List);
			isNoChange = isNoChange && orgPhotoBaseOO.Similarity.equals(mPhotoBaseOO.Similarity);
			isNoChange = isNoChange && orgPhotoBaseOO.Remarks.equals(mPhotoBaseOO.Remarks);

			if(isNoChange) {
				checkUpdated();
			} else {
				String f = "update"
						+ "&userID=" + mPhotoBaseOO.UID
						+ "&username=" + mPhotoBaseOO.Username
						+ "&card=" + mPhotoBaseOO.Card
						+ "&list=" + mPhotoBaseOO.List
						+ "&similarity=" + mPhotoBaseOO.Similarity
						+ "&remarks=" + mPhotoBaseOO.Remarks;
				parent.UpdateFaceCGI(f);
			}
		}
	}

	/**
	 * Accepts a whole number from 0 to 4294967295, the unsigned 32-bit range, and stores it back
	 * without leading zeros, so "0042" becomes "42". Text that is not a number, or a number
	 * outside that range, counts as invalid.
	 */
	private boolean isInvalidCardNumber() {
		try {
			long l = Long.parseLong(mPhotoBaseOO.Card);
			if(l >=0 && l<=(0xFFFFFFFFl)) {
				mPhotoBaseOO.Card = "" + l;
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Sets iFaceList as a side effect, so the picker opens on the current list. Any value other
	 * than WHITE or BLACK, including VISITOR, maps to index 2.
	 */
	private String getFaceListDesc() {
		if (mPhotoBaseOO.List.equals("WHITE")) {
			iFaceList = 0;
		}else if (mPhotoBaseOO.List.equals("BLACK")) {
			iFaceList = 1;
		}else {
			iFaceList = 2;
		}

		return sFaceListArr[iFaceList];
	}

	/**
	 * Inverse of getFaceListDesc; every index other than 0 and 1 gives VISITOR.
	 */
	private String getFaceListValue() {
		if(iFaceList == 0)
			return "WHITE";
		else if(iFaceList == 1)
			return "BLACK";
		else
			return "VISITOR";
	}

	/**
	 * A pick changes only iFaceList and the label. The record takes the value when Save calls
	 * getFaceListValue.
	 */
	private void clickFaceList() {
		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.lprList)
				.setSingleChoiceItems(sFaceListArr, iFaceList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						iFaceList = which;
						tvFaceList.setText(sFaceListArr[which]);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Reads the current fields and fills empty ones with defaults: name "photo1", similarity "50",
	 * card "0". It returns a query fragment that starts with "&" and has no action or userID.
	 * Remarks stay as plain text in the working copy and are encoded only in the returned string.
	 * An empty form gives "&username=photo1&card=0&list=...&similarity=50&remarks=...".
	 */
	public String GetDialogSetting() {
		EditText etFaceName = (EditText) DialogView.findViewById(R.id.etFaceName);
		mPhotoBaseOO.Username = etFaceName.getText().toString();
		EditText etFaceCardNumber = (EditText) DialogView.findViewById(R.id.etFaceCardNumber);
		mPhotoBaseOO.Card = etFaceCardNumber.getText().toString();
		mPhotoBaseOO.List = getFaceListValue();
		EditText etFaceSimilarity = (EditText) DialogView.findViewById(R.id.etFaceSimilarity);
		mPhotoBaseOO.Similarity = etFaceSimilarity.getText().toString();
		EditText etFaceRemarks = (EditText) DialogView.findViewById(R.id.etFaceRemarks);
		mPhotoBaseOO.Remarks = etFaceRemarks.getText().toString();

		if(mPhotoBaseOO.Username.equals("")) {
			mPhotoBaseOO.Username = "photo1";
		}
		if(mPhotoBaseOO.Similarity.equals("")) {
			mPhotoBaseOO.Similarity = "50";
		}
		if(mPhotoBaseOO.Card.equals("")) {
			mPhotoBaseOO.Card = "0";
		}

		String buf = "&username=" + mPhotoBaseOO.Username;
		buf += "&card=" + mPhotoBaseOO.Card;
		buf += "&list=" + mPhotoBaseOO.List;
		buf += "&similarity=" + mPhotoBaseOO.Similarity;
		buf += "&remarks=" + Base64CoderPush.encodeString(mPhotoBaseOO.Remarks);
		return buf;
	}

	/**
	 * Asks the parent to reload its list only when photos were added or deleted in this session.
	 */
	private void checkUpdated() {
		if(hasUpdatedFlag)
			parent.refreshList();
	}

/*****************************************************************************************************************************
 * LED Scroller
 *****************************************************************************************************************************/
	public void ShowLedScrollerDialog(FaceRecognition.LedScrollerBaseOO led) {
		// The LED dialog clones the object it is given. Save passes the working copy back in when
		// a check fails, so the reopened fields show the entered values. If cloning throws, the
		// previous working copy stays in use.
		DialogView = View.inflate(parent, R.layout.lpr_led_scroller_dialog, null);

		try {
			mLedScrollerBaseOO = (FaceRecognition.LedScrollerBaseOO) led.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		tvLedScrollerModule = (TextView) DialogView.findViewById(R.id.tvLedScrollerModule);
		tvLedScrollerModule.setText(mLedScrollerBaseOO.Module.Name);
		tvLedScrollerModule.setOnClickListener(clickButton);

		etLprLedScrollerIPAddress = (EditText) DialogView.findViewById(R.id.etLprLedScrollerIPAddress);
		etLprLedScrollerIPAddress.setText(mLedScrollerBaseOO.Module.IPAddress);

		etLprLedScrollerPort = (EditText) DialogView.findViewById(R.id.etLprLedScrollerPort);
		etLprLedScrollerPort.setText("" + mLedScrollerBaseOO.Module.Port);
		// The input filters here use the same ranges that saveLedScrollerSetting checks again with
		// isInRange.
		etLprLedScrollerPort.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 65535)});

		etLprLedScrollerStartX = (EditText) DialogView.findViewById(R.id.etLprLedScrollerStartX);
		etLprLedScrollerStartX.setText("" + mLedScrollerBaseOO.Module.StartX);
		etLprLedScrollerStartX.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(0, 65535)});

		etLprLedScrollerStartY = (EditText) DialogView.findViewById(R.id.etLprLedScrollerStartY);
		etLprLedScrollerStartY.setText("" + mLedScrollerBaseOO.Module.StartY);
		etLprLedScrollerStartY.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(0, 65535)});

		etLprLedScrollerWidth = (EditText) DialogView.findViewById(R.id.etLprLedScrollerWidth);
		etLprLedScrollerWidth.setText("" + mLedScrollerBaseOO.Module.Width);
		etLprLedScrollerWidth.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 65535)});

		etLprLedScrollerHeight = (EditText) DialogView.findViewById(R.id.etLprLedScrollerHeight);
		etLprLedScrollerHeight.setText("" + mLedScrollerBaseOO.Module.Height);
		etLprLedScrollerHeight.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 65535)});

		// getActionDesc must run before the label is set, because it moves iAction to the position
		// of the current Action. If Action is not in ActionList, iAction keeps its previous value.
		sActionArr = getActionDesc();
		tvLedScrollerAction = (TextView) DialogView.findViewById(R.id.tvLedScrollerAction);
		tvLedScrollerAction.setText(sActionArr[iAction]);
		tvLedScrollerAction.setOnClickListener(clickButton);

		etLprLedScrollerSpeed = (EditText) DialogView.findViewById(R.id.etLprLedScrollerSpeed);
		etLprLedScrollerSpeed.setText("" + mLedScrollerBaseOO.Module.PlaySpeed);
		etLprLedScrollerSpeed.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 255)});

		etLprLedScrollerStay = (EditText) DialogView.findViewById(R.id.etLprLedScrollerStay);
		etLprLedScrollerStay.setText("" + mLedScrollerBaseOO.Module.StaySeconds);
		etLprLedScrollerStay.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax(1, 255)});

		String title = parent.getString(R.string.lprLedScroller);
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent).setTitle(title).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveLedScrollerSetting();
			}
		}).setView(DialogView).setCancelable(false).show();

	}

	/**
	 * Each number field falls back to the value already stored when its text does not parse, so an
	 * empty field keeps the old number. Action is chosen by iAction from ActionList; this is the
	 * last assignment, so an exception there leaves only Action unchanged. The checks then run in
	 * order, and the first failure toasts and reopens the dialog. For example, port text "70000"
	 * parses, but isInRange(1, 65535, 70000) is false, so the port error is shown.
	 */
	private void saveLedScrollerSetting() {
		mLedScrollerBaseOO.Module.IPAddress = etLprLedScrollerIPAddress.getText().toString().trim();

		try {
			mLedScrollerBaseOO.Module.Port = getInteger(etLprLedScrollerPort, mLedScrollerBaseOO.Module.Port);
			mLedScrollerBaseOO.Module.StartX = getInteger(etLprLedScrollerStartX, mLedScrollerBaseOO.Module.StartX);
			mLedScrollerBaseOO.Module.StartY = getInteger(etLprLedScrollerStartY, mLedScrollerBaseOO.Module.StartY);
			mLedScrollerBaseOO.Module.Width = getInteger(etLprLedScrollerWidth, mLedScrollerBaseOO.Module.Width);
			mLedScrollerBaseOO.Module.Height = getInteger(etLprLedScrollerHeight, mLedScrollerBaseOO.Module.Height);
			mLedScrollerBaseOO.Module.PlaySpeed = getInteger(etLprLedScrollerSpeed, mLedScrollerBaseOO.Module.PlaySpeed);
			mLedScrollerBaseOO.Module.StaySeconds = getInteger(etLprLedScrollerStay, mLedScrollerBaseOO.Module.StaySeconds);
			mLedScrollerBaseOO.Module.Action = mLedScrollerBaseOO.Module.ActionList.split(";")[iAction];
		} catch (Exception e) {}

		if(PelmetraLib.isIPRuleInvalid(mLedScrollerBaseOO.Module.IPAddress)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprLedScrollerIPAddress)));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else if (!isInRange(1, 65535, mLedScrollerBaseOO.Module.Port)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.devPort)));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else if (!isInRange(0, 65535, mLedScrollerBaseOO.Module.StartX)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), "X"));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else if (!isInRange(0, 65535, mLedScrollerBaseOO.Module.StartY)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), "Y"));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else if (!isInRange(1, 65535, mLedScrollerBaseOO.Module.Width)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.width)));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else if (!isInRange(1, 65535, mLedScrollerBaseOO.Module.Height)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.height)));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else if (!isInRange(1, 255, mLedScrollerBaseOO.Module.PlaySpeed)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprLedScrollerSpeed)));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else if (!isInRange(1, 255, mLedScrollerBaseOO.Module.StaySeconds)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprLedScrollerStay)));
			ShowLedScrollerDialog(mLedScrollerBaseOO);
		} else {
			parent.SaveScrollerSetting(mLedScrollerBaseOO);
		}
	}

	/**
	 * Returns defaultValue for empty or non-numeric text instead of throwing.
	 */
	private int getInteger(EditText et, int defaultValue) {
		try {
			return Integer.parseInt(et.getText().toString().trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Offers only the current module name. Picking it just closes the chooser.
	 */
	private void clickLedScrollerModule() {
		String arr[] = {mLedScrollerBaseOO.Module.Name};
		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.lprLedScrollerModule).setCancelable(false)
				.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * A pick updates only iAction and the label. saveLedScrollerSetting copies the matching
	 * ActionList entry into Action.
	 */
	private void clickLedScrollerAction() {
		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.lprHttpMethod).setCancelable(false)
			.setSingleChoiceItems(sActionArr, iAction, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					iAction = which;
					tvLedScrollerAction.setText(sActionArr[which]);
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}

	/**
	 * Splits ActionList on ";" and turns Page, ScrollLeft and ScrollUp into localized labels;
	 * other keys are shown as they are. The output keeps the same order, so one index selects both
	 * label and key. With "Page;ScrollLeft" and Action "ScrollLeft", iAction becomes 1.
	 */
	private String[] getActionDesc() {
		String arr[] = mLedScrollerBaseOO.Module.ActionList.split(";");
		String[] outList = new String[arr.length];
		for(int i=0; i<arr.length; i++) {
			if(mLedScrollerBaseOO.Module.Action.equals(arr[i])) {
				iAction = i;
			}
			String a = arr[i];
			if(a.equals("Page")) {
				a = parent.getString(R.string.lprLedScrollerActPage); 
			} else if(a.equals("ScrollLeft")) {
				a = parent.getString(R.string.lprLedScrollerScrollLeft); 
			} else if(a.equals("ScrollUp")) {
				a = parent.getString(R.string.lprLedScrollerScrollUp); 
			}
			outList[i] = a;
		}
		return outList;
	}

/*****************************************************************************************************************************
 * HTTP Notification
 *****************************************************************************************************************************/
	public void ShowHttpNotifyDialog(FaceRecognition.HttpBaseOO http) {
		// Uses HttpView so DialogView from another dialog is not replaced. Stored post data is
		// decoded for display, and saveHttpSetting encodes it again.
		HttpView = View.inflate(parent, R.layout.lpr_list_http_dialog, null);

		try {
			mHttpBaseOO = (FaceRecognition.HttpBaseOO) http.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		tvLprHttpMethod = (TextView) HttpView.findViewById(R.id.tvLprHttpMethod);
		tvLprHttpMethod.setText(mHttpBaseOO.Method);
		tvLprHttpMethod.setOnClickListener(clickButton);

		llLprHttpPostData = (LinearLayout) HttpView.findViewById(R.id.llLprHttpPostData);
		llLprHttpAliasItem1 = (LinearLayout) HttpView.findViewById(R.id.llLprHttpAliasItem1);
		llLprHttpAliasItem2 = (LinearLayout) HttpView.findViewById(R.id.llLprHttpAliasItem2);
		llLprHttpAliasItem3 = (LinearLayout) HttpView.findViewById(R.id.llLprHttpAliasItem3);
		llLprHttpAliasItem4 = (LinearLayout) HttpView.findViewById(R.id.llLprHttpAliasItem4);

		etLprHttpPostData = (EditText) HttpView.findViewById(R.id.etLprHttpPostData);
		etLprHttpPostData.setText(Base64CoderPush.decodeString(mHttpBaseOO.PostData));
		etLprHttpUrl = (EditText) HttpView.findViewById(R.id.etLprHttpUrl);
		etLprHttpUrl.setText(mHttpBaseOO.URL);
		etLprHttpUsername = (EditText) HttpView.findViewById(R.id.etLprHttpUsername);
		etLprHttpUsername.setText(mHttpBaseOO.Username);
		etLprHttpPassword = (EditText) HttpView.findViewById(R.id.etLprHttpPassword);
		etLprHttpPassword.setText(mHttpBaseOO.Password);

		tvLprHttpAliasItem1 = (TextView) HttpView.findViewById(R.id.tvLprHttpAliasItem1);
		tvLprHttpAliasItem2 = (TextView) HttpView.findViewById(R.id.tvLprHttpAliasItem2);
		tvLprHttpAliasItem3 = (TextView) HttpView.findViewById(R.id.tvLprHttpAliasItem3);
		tvLprHttpAliasItem4 = (TextView) HttpView.findViewById(R.id.tvLprHttpAliasItem4);

		etLprHttpAliasItem1 = (EditText) HttpView.findViewById(R.id.etLprHttpAliasItem1);
		etLprHttpAliasItem2 = (EditText) HttpView.findViewById(R.id.etLprHttpAliasItem2);
		etLprHttpAliasItem3 = (EditText) HttpView.findViewById(R.id.etLprHttpAliasItem3);
		etLprHttpAliasItem4 = (EditText) HttpView.findViewById(R.id.etLprHttpAliasItem4);

		ivLprHttpAliasDel1 = (ImageView) HttpView.findViewById(R.id.ivLprHttpAliasDel1);
		ivLprHttpAliasDel2 = (ImageView) HttpView.findViewById(R.id.ivLprHttpAliasDel2);
		ivLprHttpAliasDel3 = (ImageView) HttpView.findViewById(R.id.ivLprHttpAliasDel3);
		ivLprHttpAliasDel4 = (ImageView) HttpView.findViewById(R.id.ivLprHttpAliasDel4);

		ivLprHttpAliasDel1.setOnClickListener(clickButton);
		ivLprHttpAliasDel2.setOnClickListener(clickButton);
		ivLprHttpAliasDel3.setOnClickListener(clickButton);
		ivLprHttpAliasDel4.setOnClickListener(clickButton);

		ivLprHttpAliasAddBtn = (ImageView) HttpView.findViewById(R.id.ivLprHttpAliasAddBtn);
		ivLprHttpAliasAddBtn.setOnClickListener(clickButton);

		String title = parent.getString(R.string.lprHttp);

		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(title).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveHttpSetting();
			}
		}).setView(HttpView).setCancelable(false).show();

		// Runs after every view above is bound, because the layout refresh writes into those
		// views.
		displayHttpLayout();
	}

	/**
	 * AliasAliasList holds every available alias key, and AliasParameters holds the chosen ones in
	 * row order. Row i is shown for a non-empty chosen key, with its label and stored value. There
	 * are only four rows. An empty AliasParameters splits to a single empty string, so no row
	 * shows. With all four keys available and "Card;Username" chosen, rows 1 and 2 show, rows 3
	 * and 4 hide, and the add button shows because 2 < 4. Each redraw refills the alias fields
	 * from the stored values.
	 */
	private void displayHttpLayout() {
		llLprHttpPostData.setVisibility(mHttpBaseOO.Method.equals("POST") ? View.VISIBLE : View.GONE);

		String arr[] = mHttpBaseOO.AliasAliasList.split(";");
		String alias[] = mHttpBaseOO.AliasParameters.split(";");
		int aliasCount = 0;
		for(int i=0; i<arr.length; i++) {
			String sTitle = "";
			String sData = "";
			int visiable = View.GONE;
			if(i < alias.length && !alias[i].equals("")) {
				sTitle = alias[i];
				sData = "";
				if(alias[i].equals("Username")) {
					sTitle = parent.getString(R.string.lprUserName);
					sData = mHttpBaseOO.AliasUsername;
				} else if(alias[i].equals("Similarity")) {
					sTitle = parent.getString(R.string.faceSimilarity);
					sData = mHttpBaseOO.AliasSimilarity;
				} else if(alias[i].equals("Remarks")) {
					sTitle = parent.getString(R.string.lprRemarks);
					sData = mHttpBaseOO.AliasRemarks;
				} else if(alias[i].equals("Card")) {
					sTitle = parent.getString(R.string.faceCardNumber);
					sData = mHttpBaseOO.AliasCard;
				}
				aliasCount++;
				visiable = View.VISIBLE;
			} else {
				sTitle = sData = "";
			}

			switch(i) {
			case 0:
				llLprHttpAliasItem1.setVisibility(visiable);
				tvLprHttpAliasItem1.setText(sTitle);
				etLprHttpAliasItem1.setText(sData);
				break;
			case 1:
				llLprHttpAliasItem2.setVisibility(visiable);
				tvLprHttpAliasItem2.setText(sTitle);
				etLprHttpAliasItem2.setText(sData);
				break;
			case 2:
				llLprHttpAliasItem3.setVisibility(visiable);
				tvLprHttpAliasItem3.setText(sTitle);
				etLprHttpAliasItem3.setText(sData);
				break;
			case 3:
				llLprHttpAliasItem4.setVisibility(visiable);
				tvLprHttpAliasItem4.setText(sTitle);
				etLprHttpAliasItem4.setText(sData);
				break;
			}
		}

		ivLprHttpAliasAddBtn.setVisibility(aliasCount < arr.length ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebuilds AliasParameters without the entry at index; deleting 1 from "Card;Username;Remarks"
	 * gives "Card;Remarks". The stored value of the removed alias stays in its field of
	 * mHttpBaseOO.
	 */
	private void delLprHttpAliasItem(int index) {
		String arr[] = mHttpBaseOO.AliasParameters.split(";");
		String s = "";
		for(int i=0; i<arr.length; i++) {
			if(i != index) {
				s += s.equals("") ? arr[i] : ";" + arr[i];
				LOG(LL.V, "s=" + s);
			}
		}
		mHttpBaseOO.AliasParameters = s;
		LOG(LL.E, "delLprHttpAliasItem [" + index + "] !!! mHttpBaseOO.AliasParameters=" + mHttpBaseOO.AliasParameters);
		displayHttpLayout();
	}

	/**
	 * Collects the available keys that do not appear as text inside AliasParameters. With none it
	 * only logs. With one it adds that key at once. With several it offers a picker over
	 * sAliasArr.
	 */
	private void addLprHttpAliasItem() {
		String arr[] = mHttpBaseOO.AliasAliasList.split(";");
		String s = "";
		int cnt = 0;
		for(int i=0; i<arr.length; i++) {
			if(!mHttpBaseOO.AliasParameters.contains(arr[i])) {
				s += s.equals("") ? arr[i] : ";" + arr[i];
				cnt++;
				LOG(LL.V, "s=" + s);
			}
		}
		if(cnt == 0) {
			LOG(LL.E, "addLprHttpAliasItem Error!!! cnt="+cnt);
		} else if(cnt == 1) {
			AddLprHttpAliasItem(s);
		} else {
			sAliasArr = s.split(";");
			PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.lprHttpAlias).setCancelable(false)
				.setSingleChoiceItems(getAliasDesc(), 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AddLprHttpAliasItem(sAliasArr[which]);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
		}
	}

	/**
	 * Same key-to-label mapping as displayHttpLayout, applied to the candidates in sAliasArr.
	 * Unknown keys pass through unchanged.
	 */
	private String[] getAliasDesc() {
		String[] outList = new String[sAliasArr.length];
		for(int i=0; i<sAliasArr.length; i++) {
			String a = sAliasArr[i];
			if(a.equals("Username")) {
				a = parent.getString(R.string.lprUserName);
			} else if(a.equals("Similarity")) {
				a = parent.getString(R.string.faceSimilarity);
			} else if(a.equals("Remarks")) {
				a = parent.getString(R.string.lprRemarks);
			} else if(a.equals("Card")) {
				a = parent.getString(R.string.faceCardNumber);
			}
			outList[i] = a;
		}
		return outList;
	}

	/**
	 * Adds a separator only when the list already has entries: "" plus "Card" gives "Card", while
	 * "Card" plus "Remarks" gives "Card;Remarks".
	 */
	private void AddLprHttpAliasItem(String str) {
		String s = mHttpBaseOO.AliasParameters + (mHttpBaseOO.AliasParameters.equals("") ? "" : ";") + str;
		mHttpBaseOO.AliasParameters = s;
		LOG(LL.E, "addLprHttpAliasItem Add one!!! mHttpBaseOO.AliasParameters=" + mHttpBaseOO.AliasParameters);
		displayHttpLayout();
	}

	/**
	 * The method is read from its label, which shows raw MethodList entries. Alias values are read
	 * by row position and stored under the key at that position, so row order must match
	 * AliasParameters. All four alias values are then checked, including ones not currently
	 * chosen. The first failure reopens the dialog with a fresh clone of the working copy.
	 */
	private void saveHttpSetting() {
		mHttpBaseOO.Method = tvLprHttpMethod.getText().toString().trim();
		mHttpBaseOO.PostData = Base64CoderPush.encodeString(etLprHttpPostData.getText().toString().trim());
		mHttpBaseOO.URL = etLprHttpUrl.getText().toString().trim();
		mHttpBaseOO.Username = etLprHttpUsername.getText().toString().trim();
		mHttpBaseOO.Password = etLprHttpPassword.getText().toString().trim();

		String tags[] = mHttpBaseOO.AliasParameters.split(";");
		for(int i=0; i<tags.length; i++) {
			String value = "";
			switch(i) {
			case 0:
				value = etLprHttpAliasItem1.getText().toString().trim();
				break;
			case 1:
				value = etLprHttpAliasItem2.getText().toString().trim();
				break;
			case 2:
				value = etLprHttpAliasItem3.getText().toString().trim();
				break;
			case 3:
				value = etLprHttpAliasItem4.getText().toString().trim();
				break;
			}

			if(tags[i].equals("Username")) {
				mHttpBaseOO.AliasUsername = value;
			} else if(tags[i].equals("Similarity")) {
				mHttpBaseOO.AliasSimilarity = value;
			} else if(tags[i].equals("Remarks")) {
				mHttpBaseOO.AliasRemarks = value;
			} else if(tags[i].equals("Card")) {
				mHttpBaseOO.AliasCard = value;
			}
		}

		if(PelmetraLib.isNormalInputInvalid(mHttpBaseOO.URL)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), "URL"));
			ShowHttpNotifyDialog(mHttpBaseOO);
		} else if(PelmetraLib.isNormalInputInvalid(mHttpBaseOO.Username)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.devUserName)));
			ShowHttpNotifyDialog(mHttpBaseOO);
		} else if(PelmetraLib.isNormalInputInvalid(mHttpBaseOO.Password)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.devPassword)));
			ShowHttpNotifyDialog(mHttpBaseOO);
		} else if(PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasUsername)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprUserName)));
			ShowHttpNotifyDialog(mHttpBaseOO);
		} else if(PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasSimilarity)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.faceSimilarity)));
			ShowHttpNotifyDialog(mHttpBaseOO);
		} else if(PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasRemarks)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprRemarks)));
			ShowHttpNotifyDialog(mHttpBaseOO);
		} else if(PelmetraLib.isNormalInputInvalid(mHttpBaseOO.AliasCard)) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.faceCardNumber)));
			ShowHttpNotifyDialog(mHttpBaseOO);
		} else {
			parent.SaveHttpSetting(mHttpBaseOO);
		}
	}

	/**
	 * Highlights the current method, or keeps the previous iMethod if that method is missing from
	 * MethodList. A pick updates the label and the model right away, then redraws, so the
	 * post-data row shows or hides.
	 */
	private void selMethod() {
		sMethodArr = mHttpBaseOO.MethodList.split(";");
		for(int i=0; i<sMethodArr.length; i++) {
			if(sMethodArr[i].equals(mHttpBaseOO.Method)) {
				iMethod = i;
			}
		}

		PelmetraLib.NewAlertDialogBuilder(parent).setTitle(R.string.lprHttpMethod).setCancelable(false)
				.setSingleChoiceItems(sMethodArr, iMethod, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						iMethod = which;
						tvLprHttpMethod.setText(sMethodArr[which]);
						mHttpBaseOO.Method = sMethodArr[which];
						displayHttpLayout();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

/*****************************************************************************************************************************
 * Alarm Out Active Setting
 *****************************************************************************************************************************/
	public void ShowListAlarmOut(String activeState, String duration) {
		// Any state other than "HIGH" selects LOW. Save calls this again after a bad duration,
		// passing the text the user typed so it stays in the field.
		DialogView = View.inflate(parent, R.layout.lpr_list_alarmout_dialog, null);

		tvActiveLow = (TextView) DialogView.findViewById(R.id.tvActiveLow);
		tvActiveHigh = (TextView) DialogView.findViewById(R.id.tvActiveHigh);

		IsActiveHigh = activeState.equals("HIGH") ? true : false;
		showAlarmOutActive();

		etAlarmOutDuration = (EditText) DialogView.findViewById(R.id.etAlarmOutDuration);
		etAlarmOutDuration.setText(duration);
		// Restricts typed duration to the range 0 to 1800.
		etAlarmOutDuration.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax("0", "1800")});



		String title = parent.getString(R.string.lprAlarmOut);
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent).setTitle(title).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAlarmOutSetting();
			}
		}).setView(DialogView).setCancelable(false).show();
	}

	/**
	 * Empty text, non-numeric text, or a value outside 0 to 1800 counts as an error. For example,
	 * "2000" parses, fails the range check, and the dialog reopens showing "2000". The active
	 * state is read from IsActiveHigh, which the toggle keeps current.
	 */
	private void saveAlarmOutSetting() {
		String activeState = IsActiveHigh ? "HIGH" : "LOW";
		String duration = "0";
		int iDuration = 0;

		boolean hasErr = false;
		try {
			duration = etAlarmOutDuration.getText().toString().trim();
			iDuration = Integer.parseInt(duration);
			hasErr = !(iDuration >= 0 && iDuration <= 1800);
		} catch (Exception e) {
			hasErr = true;
		}
		if(hasErr) {
			PelmetraLib.showToast(parent, String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.lprAlarmOutDuration)));
			ShowListAlarmOut(activeState, duration);
		} else {
			parent.SaveAlarmOut(activeState, iDuration);
		}
	}

	/**
	 * Stores the choice and redraws both halves of the toggle.
	 */
	private void setActiveHigh(boolean isActiveHigh) {
		IsActiveHigh = isActiveHigh;
		showAlarmOutActive();
	}

	/**
	 * Only the unselected half gets the click listener, so tapping the already active half does
	 * nothing. Each call swaps the backgrounds, colours and listener together.
	 */
	private void showAlarmOutActive() {
		tvActiveLow.setBackgroundResource(IsActiveHigh ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
		tvActiveLow.setTextColor(IsActiveHigh ? textColorBtnOff : textColorBtnOn);
		tvActiveLow.setOnClickListener(IsActiveHigh ? clickButton : null);

		tvActiveHigh.setBackgroundResource(IsActiveHigh ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
		tvActiveHigh.setTextColor(IsActiveHigh ? textColorBtnOn : textColorBtnOff);
		tvActiveHigh.setOnClickListener(IsActiveHigh ? null : clickButton);
	}

/*****************************************************************************************************************************
 * Common
 *****************************************************************************************************************************/
	private View.OnClickListener clickButton = new View.OnClickListener() {
		// Shared by the alarm, LED and HTTP views. A tap on a delete icon passes that row's
		// zero-based index.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvActiveLow: setActiveHigh(false); break;
			case R.id.tvActiveHigh: setActiveHigh(true); break;
			case R.id.tvLedScrollerModule: clickLedScrollerModule(); break;
			case R.id.tvLedScrollerAction: clickLedScrollerAction(); break;
			case R.id.tvLprHttpMethod: selMethod(); break;
			case R.id.ivLprHttpAliasDel1: delLprHttpAliasItem(0); break;
			case R.id.ivLprHttpAliasDel2: delLprHttpAliasItem(1); break;
			case R.id.ivLprHttpAliasDel3: delLprHttpAliasItem(2); break;
			case R.id.ivLprHttpAliasDel4: delLprHttpAliasItem(3); break;
			case R.id.ivLprHttpAliasAddBtn: addLprHttpAliasItem(); break;
			}
		}
	};

	/**
	 * Inclusive check that accepts its bounds in either order: isInRange(1, 65535, 0) is false,
	 * and isInRange(255, 1, 10) is true.
	 */
	private boolean isInRange(int start, int stop, int value) {
		return stop > start ? (value >= start && value <= stop) : (value >= stop && value <= start);
	}
}
