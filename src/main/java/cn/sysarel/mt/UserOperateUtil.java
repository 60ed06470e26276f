/*
 * Helpers for the login session and for two picker dialogs. updateLocalData stores the token,
 * finds the local user with that token and reassigns every stored medical record to that user.
 * CustomDialog runs a province, city and hospital drill-down inside one ListView. It keeps the
 * current level and list in view tags: tagtype and tagcontent on the list, and tagarea, tagpid and
 * tagcid on the area label. Its search box, back button and row clicks all read and rewrite these
 * tags. The chosen hospital's id goes into the caller's TextView tag, which seeds the dialog next
 * time, while showPosotionChoice writes a picked string-array entry into a TextView.
 */
package cn.sysarel.mt;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysarel.library.utils.ListUtils;
import cn.sysarel.mt.database.entity.City;
import cn.sysarel.mt.database.entity.Hospital;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Province;
import cn.sysarel.mt.database.entity.UserInfo;
import cn.sysarel.mt.db.model.CityModel;
import cn.sysarel.mt.db.model.HospitalModel;
import cn.sysarel.mt.db.model.MedicalRecordModel;
import cn.sysarel.mt.db.model.ProvinceModel;
import cn.sysarel.mt.db.model.UserInfoModel;

import java.util.List;

/**
 * Only static helpers with no fields; each dialog keeps its state in final locals captured by its
 * listeners and in view tags.
 */
public class UserOperateUtil {

	
	/**
	 * Stores the token through Config.Token; nothing is cached in this class.
	 */
	public static void saveToken(Context mContext,String token){
		Config.Token.setToken(token);
	}
	
	/**
	 * Marks the user with this uid as logged in through Config.UserStatus.
	 */
	public static void saveUid(Context mContext,int uid){
		Config.UserStatus.onLogin(uid);
	}
	
	/**
	 * 更新本地数据（用户信息和本地病历）归属关系
	 * @param token
	 */
	public static void updateLocalData(Context context,String token){
		
		UserInfoModel mUserInfoModel = UserInfoModel.getInstance();
		MedicalRecordModel mMedicalRecordModel = MedicalRecordModel.getInstance();
		
		//保存Token
		Config.Token.setToken(token);
		
		// Only the first user matching the token is used. If none matches, the token is still
		// saved above, but login state and records stay unchanged.
		List<UserInfo> users = mUserInfoModel.getUserInfoByToken(token);
		if (!ListUtils.isListEmpty(users)) {
			UserInfo sUser = users.get(0);
			Config.UserStatus.onLogin(sUser.getUid());

			//更新数据归属
			List<MedicalRecord> records = mMedicalRecordModel.loadMedicalRecords();
			for (MedicalRecord record : records) {
				record.setUserInfo(sUser);
				mMedicalRecordModel.insertOrReplace(record);
			}
		}
	}
	
	/**
	 * Precondition: tvCompany's tag must be an Integer, because it is unboxed directly. 0 means no
	 * hospital is saved; any other value is read as a hospital id. The same view receives the new
	 * pick.
	 */
	public static void CustomDialog(final Context mContext, final UserInfo user, final TextView tvCompany){
		/** 获取各种数据Model */
		final ProvinceModel mProvinceModel = ProvinceModel.getInstance();
		final CityModel mCityModel = CityModel.getInstance();
		final HospitalModel mHospitalModel = HospitalModel.getInstance();
		
		final Dialog mDialog = new Dialog(mContext, R.style.MyMentionDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.company_dialog, null);
		mDialog.setContentView(view);
		// These params are only edited here; they are applied to the window after show() below.
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = mContext.getResources().getDimensionPixelOffset(R.dimen.hospitalchoose_dialog_width);
        params.height = mContext.getResources().getDimensionPixelOffset(R.dimen.hospitalchoose_dialog_height);
        final ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
        final TextView tvProvince = (TextView) view.findViewById(R.id.tvProvince);        
        TextView tvHeadTitle = (TextView) view.findViewById(R.id.tvHeadTitle);
        final View linHospitalShow = view.findViewById(R.id.linHospitalShow);
        final EditText etChoose = (EditText) view.findViewById(R.id.etChoose);

        final ListView lvShowResult = (ListView) view.findViewById(R.id.lvShowResult);

    	//判断是否有所保存的数据，从而确定显示内容
    	//获取数据Tag的值，当为0时，则需要默认显示北京医院
    	int tvSign = (Integer) tvCompany.getTag();
    	
    	if (tvSign == 0) {
	
    		tvProvince.setText("北京");
    		//标记为省级
    		tvProvince.setTag(R.id.tagarea,0);
    	
    		// tagarea 0 marks the label as holding a province and tagpid as its id. The search
    		// watcher and back button branch on these tags.
    		tvProvince.setTag(R.id.tagpid,1);
    	
			etChoose.setHint("搜索北京的医院");
    	
			// Opens at the city level: the list shows the cities of province 1, and tagtype 1
			// tells the row click handler to read City items.
			List<City> pList = findAllCityByPid(mCityModel, 1);
			
			if (pList != null && pList.size()>0) {
				linHospitalShow.setVisibility(View.VISIBLE);
				lvShowResult.setTag(R.id.tagtype,1);
				lvShowResult.setTag(R.id.tagcontent, pList);
				lvShowResult.setAdapter(new MyAdapter(pList, mContext));
			}
    	} else{
    		//根据已保存的医院显示其所在城市
    		
    		List<Hospital> hList = findOneHospital(mHospitalModel, tvSign);
    		
    		int cid = hList.get(0).getCityid();
    		
    		List<City>  cList = findCityByCid(mCityModel, cid);
    		
    		City city =  cList.get(0);
    		
    		tvProvince.setText(city.getCityname());
        	tvProvince.setTag(R.id.tagarea,1);
        	tvProvince.setTag(R.id.tagpid,city.getProvinceid());
        	tvProvince.setTag(R.id.tagcid,cid);
        	
    		// Set before the TextWatcher is attached below, so this prefill does not start a
    		// search.
    		etChoose.setText(tvCompany.getText().toString());
        	
        	// The list then shows just the saved hospital, as hospital-level content (tagtype 2).
        	if (hList.size()>0) {
				linHospitalShow.setVisibility(View.VISIBLE);
				lvShowResult.setTag(R.id.tagtype,2);
				lvShowResult.setTag(R.id.tagcontent, hList);
				lvShowResult.setAdapter(new MyAdapter(hList, mContext));
			}
        		
    	}
		mDialog.show();
		// The width and height read from the dimension resources are applied after show().
		mDialog.getWindow().setAttributes(params);
		
		//监听EditText的变化
        etChoose.addTextChangedListener(new TextWatcher() {

        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke reruns the search; single quotes are stripped from the keyword
				// first.
				String key = etChoose.getText().toString().replaceAll("'", ""); // 对关键字进行处理
				
				// The scope follows tagarea: 0 searches within the province in tagpid, and 1
				// within the city in tagcid. Anything else, such as the -1 set when backing out of
				// a province, searches all hospitals.
				int tag = (Integer) tvProvince.getTag(R.id.tagarea);
				int tid;
				if (tag == 0) {
					tid = (Integer) tvProvince.getTag(R.id.tagpid);
				} else if(tag == 1){
					tid = (Integer) tvProvince.getTag(R.id.tagcid);
				}else{
					tid = -1;
				}
				// Example: tagarea 1, tagcid 5 and key "abc" produce the condition "where CityId=5
				// and OtherHospitalName like '%abc%'".
				List<Hospital> hList = findHosByPid(mHospitalModel,key,tid,tag);
				// A non-null result has at least one match, because the helper returns null for an
				// empty result. The matches replace the list as hospital-level content.
				if (hList != null) {
					Log.d("userPerateUtil", "----------------->hList,etchangenonunll" + hList.size());
					linHospitalShow.setVisibility(View.VISIBLE);
					lvShowResult.setTag(R.id.tagtype,2);
					lvShowResult.setTag(R.id.tagcontent, hList);
					lvShowResult.setAdapter(new MyAdapter(hList, mContext));
				} else {
					Log.d("userPerateUtil", "----------------->hList,etchangenull" + hList);
					// With no matches, the whole result area is hidden rather than showing an
					// empty list.
					linHospitalShow.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
			
        });
		//监听返回按钮的点击
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag = (Integer) tvProvince.getTag(R.id.tagarea);
				// tagpid is read at both levels. At city level it holds the city's province id,
				// which is the parent to return to.
				int tid = (Integer) tvProvince.getTag(R.id.tagpid);
				// Province level: hides the area label and back arrow and lists all provinces.
				if (tag == 0) {
					//从省级返回：隐藏返回按钮和地区，显示全部省份
					ivBack.setVisibility(View.INVISIBLE);
					
					if (etChoose.getText().toString()==null || "".equals(etChoose.getText().toString())) {
						etChoose.setHint("搜索医院信息");
					}
					
					tvProvince.setVisibility(View.INVISIBLE);
					// tagarea -1 makes searches unscoped. Later back presses then do nothing,
					// since neither branch below matches.
					tvProvince.setTag(R.id.tagarea,-1);
					List<Province> pList = findAllProvince(mProvinceModel);
					if (pList != null && pList.size()>0) {
						linHospitalShow.setVisibility(View.VISIBLE);
						lvShowResult.setTag(R.id.tagtype,0);
						lvShowResult.setTag(R.id.tagcontent, pList);
						lvShowResult.setAdapter(new MyAdapter(pList, mContext));
					}
				
				}else if (tag == 1) {
					//从市级返回：显示所属省份及其城市
					ivBack.setVisibility(View.VISIBLE);
					
					tvProvince.setVisibility(View.VISIBLE);
					List<Province> pList = findProvinceByPid(mProvinceModel,tid);
					Province province = pList.get(0);
					tvProvince.setText(province.getProvincename());
					tvProvince.setTag(R.id.tagarea,0);
					tvProvince.setTag(R.id.tagpid,province.get_id());
					// The hint is only replaced while the box is empty, so typed text is kept.
					if (etChoose.getText().toString()==null || "".equals(etChoose.getText().toString())) {
						etChoose.setHint("搜索"+province.getProvincename()+"医院信息");
					}
					
					List<City> cList = findAllCityByPid(mCityModel, tid);
					if (cList != null && cList.size()>0) {
						linHospitalShow.setVisibility(View.VISIBLE);
						lvShowResult.setTag(R.id.tagtype,1);
						lvShowResult.setTag(R.id.tagcontent, cList);
						lvShowResult.setAdapter(new MyAdapter(cList, mContext));
					}
				}
			}

		});
		//监听ListView的点击
		lvShowResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ivBack.setVisibility(View.VISIBLE);
				tvProvince.setVisibility(View.VISIBLE);
				// tagtype says what tagcontent holds: 0 provinces, 1 cities, 2 hospitals. position
				// indexes into that list.
				int tag = (Integer) lvShowResult.getTag(R.id.tagtype);
				
				if (tag == 0) {

					// This unchecked cast holds because tagtype 0 is only ever set together with a
					// Province list.
					List<Province> list = (List<Province>) lvShowResult.getTag(R.id.tagcontent);
					Province province = list.get(position);
					tvProvince.setTag(R.id.tagarea,0);
					tvProvince.setTag(R.id.tagpid,province.get_id());
					tvProvince.setText(province.getProvincename());
					if (etChoose.getText().toString()==null || "".equals(etChoose.getText().toString())) {
						etChoose.setHint("搜索"+province.getProvincename()+"医院信息");
					}
					
					// Example: picking the province with id 3 sets tagpid 3 and lists the cities
					// whose province id is 3.
					List<City> cList = findAllCityByPid(mCityModel, province.get_id());
					if (cList != null && cList.size()>0) {
						linHospitalShow.setVisibility(View.VISIBLE);
						lvShowResult.setTag(R.id.tagtype,1);
						lvShowResult.setTag(R.id.tagcontent, cList);
						lvShowResult.setAdapter(new MyAdapter(cList, mContext));
					}
				}else if(tag == 1){
					
					List<City> list = (List<City>) lvShowResult.getTag(R.id.tagcontent);
					City city = list.get(position);
					tvProvince.setTag(R.id.tagarea,1);
					// The city's province id is kept in tagpid so the back button can find the
					// parent province.
					tvProvince.setTag(R.id.tagpid,city.getProvinceid());
					tvProvince.setTag(R.id.tagcid,city.get_id());
					tvProvince.setText(city.getCityname());
					if (etChoose.getText().toString()==null || "".equals(etChoose.getText().toString())) {
						etChoose.setHint("搜索"+city.getCityname()+"医院信息");
					}
					
					// If the city has no hospitals, the list and tagtype stay on cities, though
					// the label and tags already name the chosen city.
					List<Hospital> hList = findAllHosByCid(mHospitalModel, city.get_id());
					if (hList != null && hList.size()>0) {
						linHospitalShow.setVisibility(View.VISIBLE);
						lvShowResult.setTag(R.id.tagtype,2);
						lvShowResult.setTag(R.id.tagcontent, hList);
						lvShowResult.setAdapter(new MyAdapter(hList, mContext));
					}

				}else if(tag == 2){
					
					List<Hospital> list = (List<Hospital>) lvShowResult.getTag(R.id.tagcontent);
					Hospital hospital = list.get(position);
					//将hospitalid保存在tag内，同时显示所选的hospitalname
					tvCompany.setTag(hospital.getHospitalid());
					tvCompany.setText(hospital.getHospitalname());
					mDialog.dismiss();
				}
			}
		});

	}
	//根据省或市及关键字查询医院
	//key为用户输入的关键字，pid为省或市的id，sign取值0（省）、1（市）、-1（不限地区）
	public static List<Hospital> findHosByPid(HospitalModel mHospitalModel,String key,int pid,int sign){
		// Builds the text of a SQL condition and passes it to getHospitalByCondition. It returns
		// the matches, or null when there are none.
		List<Hospital> hList;
		String strSQL = null;
		
		Log.d("userPerateUtil", "----------------->hList,etchangekey" + key);
		Log.d("userPerateUtil", "----------------->hList,etchangepid" + pid);
		Log.d("userPerateUtil", "----------------->hList,etchangesign" + sign);
		if (key != null) {
			//转义单引号，避免拼接进SQL时被注入
			key = key.replace("'", "''");
		}
		// For a province, hospitals are joined to city and province so the filter can use the
		// province id, e.g. "where p._id=2".
		if (sign==0) {
			if (key==null) {
				strSQL = "inner join city c on (CityId=c._id) left outer join province p on(c.ProvinceId=p._id) where p._id=" + pid;
			}else {
				strSQL = "inner join city c on (CityId=c._id) left outer join province p on(c.ProvinceId=p._id) where p._id=" 
						+ pid +" and OtherHospitalName like " + "'%" + key + "%'";
			}
		}else if(sign==1){
			if (key == null) {
				// For a city, the hospital's own CityId column is filtered, with no join needed.
				strSQL = "where CityId=" + pid;
			}else {
				strSQL = "where CityId=" + pid +" and OtherHospitalName like " + "'%" + key + "%'";
			}
		}else if(sign==-1){
			if (key==null) {
				// Unscoped with no keyword: an empty condition.
				strSQL = "";
			}else {
				strSQL = "where OtherHospitalName like " + "'%" + key + "%'";
			}
		}
		Log.d("userPerateUtil", "----------------->hList,etchangesql" + strSQL);
		hList = mHospitalModel.getHospitalByCondition(strSQL);
		Log.d("userPerateUtil", "----------------->hList,etchange--size" + hList);
		//查询结果为空时返回null
		if (hList.size()>0) {
			return hList;
		}else
		return null;
	}
	
	//根据相应的pid值查询省
public static List<Province> findProvinceByPid(ProvinceModel mProvinceModel,int pid){
	
	// This and the finder helpers below return the model's list, or null when it is empty, so
	// callers test for null rather than size.
	List<Province> pList = mProvinceModel.getProvinceById(pid);
	
	if (pList.size()>0) {
		return pList;
	}else
		return null;
}
	
public static List<City> findCityByCid(CityModel mCityModel,int cid){
	
	List<City> cityList = mCityModel.getCityByCid(cid);
	if (cityList.size()>0) {
		return cityList;
	}else
		return null;
}

public static List<Hospital> findOneHospital(HospitalModel mHospitalModel,int hosId){
	
	List<Hospital> hosList = mHospitalModel.getHospitalByHid(hosId);
	if (hosList.size()>0) {
		return hosList;
	}else
		return null;
}
	public static List<Hospital> findAllHosByCid(HospitalModel mHospitalModel, final int cid){
		
		List<Hospital> list = mHospitalModel.getHospitalByCid(cid);
		if (list.size()>0) {
			return list;
		}else
			return null;
	}
	
	public static List<City> findAllCityByPid(CityModel mCityModel, int pid){
		
		List<City> list = mCityModel.getCityByPid(pid);
		if (list.size()>0) {
			return list;
		}else
			return null;
	}
	
	public static List<Province> findAllProvince(ProvinceModel mProvinceModel){
		
		List<Province> list = mProvinceModel.loadProvince();
		if (list.size()>0) {
			return list;
		}else
			return null;
	}
	
	/**
	 * Lists the position_type string array in a dialog. positions is the index shown as already
	 * selected, and tapping a row writes its text into tvResult.
	 */
	public static void showPosotionChoice(final TextView tvResult,final Context mContext,int positions){
		final String[] items = mContext.getResources().getStringArray(R.array.position_type);

		final Dialog mDialog = new Dialog(mContext, R.style.PosDialog);  
		View  view = LayoutInflater.from(mContext).inflate(R.layout.position_dialog, null);
		mDialog.setContentView(view);
		
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		
        params.width = mContext.getResources().getDimensionPixelOffset(R.dimen.jobchoose_dialog_width);
        params.height = mContext.getResources().getDimensionPixelOffset(R.dimen.jobchoose_dialog_height);
       
		ListView lvPosition = (ListView) view.findViewById(R.id.lvPosition);
		lvPosition.setAdapter( new MyAdapters(mContext, items, positions));
			
		
		mDialog.show();
		
		lvPosition.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Walks the rows currently shown and highlights the row at pos. Child index 1 of
				// each row's RelativeLayout is taken as its icon.
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (i==pos) {
						parent.getChildAt(i).setBackgroundColor(mContext.getResources().getColor(R.color.pos_select));
						//当i==pos时，显示出一个图片
						ImageView iv_icon = (ImageView) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
						iv_icon.setVisibility(View.VISIBLE);
					}else{
						parent.getChildAt(i).setBackgroundColor(mContext.getResources().getColor(R.color.white));
						ImageView iv_icon = (ImageView) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
						iv_icon.setVisibility(View.INVISIBLE);
					}
				}
				// Only the chosen string is handed back, through tvResult; the index is not
				// stored.
				tvResult.setText(items[pos]);
					
				mDialog.dismiss();
			}

		});
	}
	
	/**
	 * Adapter for the position list. The row whose index equals positions, fixed at construction,
	 * is drawn selected.
	 */
	static class  MyAdapters extends BaseAdapter {
		private Context mContexts;
		private String[] arrString;
		private int positions;
		public MyAdapters(Context context,String[] itemsS,int pos){
			mContexts = context;
			arrString = itemsS;
			positions = pos;
		}



		@Override
		public int getCount() {
			return arrString.length;
		}

		@Override
		public Object getItem(int position) {
			//返回指定item的数据
			return arrString[position]; 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder myHolder;
			// A row is inflated once and reused through its ViewHolder tag.
			if (convertView==null) {
				myHolder =new ViewHolder();
				
				convertView = LayoutInflater.from(mContexts).inflate(R.layout.item_position, null);
				myHolder.tv_Text = (TextView) convertView.findViewById(R.id.tv_Text);
				myHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				
				// The row height comes from a dimension resource by editing the text view's layout
				// params in place.
				ViewGroup.LayoutParams	params = myHolder.tv_Text.getLayoutParams();
				params.height = mContexts.getResources().getDimensionPixelOffset(R.dimen.job_item_height);
				convertView.setTag(myHolder);
			}else
				myHolder = (ViewHolder) convertView.getTag();
			
			myHolder.tv_Text.setText(arrString[position]);
			
			// Both branches set the icon and background, because a reused row may still carry the
			// previous row's state.
			if (position==positions) {
				//当前选中项显示出一个图片
				myHolder.iv_icon.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(mContexts.getResources().getColor(R.color.pos_select));
			}else{

				myHolder.iv_icon.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(mContexts.getResources().getColor(R.color.white));
			}
			
			return convertView;
		}

		class ViewHolder {
			private TextView tv_Text;
			private ImageView iv_icon;
		}

	}
	
	/**
	 * Shared by every level of the hospital picker: the raw list may hold Province, City or
	 * Hospital items.
	 */
	static class MyAdapter extends BaseAdapter {
		private List list = null;
		private Context mContexts;
		
		public MyAdapter(List list ,Context mContexts){
			
			this.list = list;
			this.mContexts = mContexts;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			//返回指定item的数据
			return list.get(position); 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			
			if (convertView==null) {
					
				mHolder =new ViewHolder();
				convertView = LayoutInflater.from(mContexts).inflate(R.layout.item_company, null);
				mHolder.tvShow = (TextView) convertView.findViewById(R.id.tvShow);
				
				ViewGroup.LayoutParams params = mHolder.tvShow.getLayoutParams();
				params.height = mContexts.getResources().getDimensionPixelOffset(R.dimen.hos_item_height);
				
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			//判断类型
			String str = "";
			int tag = 0;
			// Picks the name and id by runtime type. Any other type shows empty text with tag 0.
			if(list.get(position) instanceof Province){
				Province pv = (Province) list.get(position);
				str = pv.getProvincename();
				tag = pv.get_id();
			}else if(list.get(position) instanceof City){
				City ct = (City) list.get(position);
				str = ct.getCityname();
				tag = ct.get_id();
			}else if (list.get(position) instanceof Hospital) {
				Hospital hp = (Hospital) list.get(position);
				str = hp.getHospitalname();
				tag = hp.getHospitalid();
			}
			
			mHolder.tvShow.setText(str);
			// The id is stored on the text view tag, but the click handler reads items from the
			// list's tagcontent instead.
			mHolder.tvShow.setTag(tag);
			
			return convertView;
		}

		class ViewHolder {
			private TextView tvShow;
		}
	}
	
}
