/*
 * An AsyncTask that loads a medical record off the UI thread and reports it through OnLoadSuccess.
 * Outside demo mode it clears the record's pathogenesis list and reloads the record by its mid
 * from the model. In demo mode it keeps the record it was given. The result's pathogenesis list is
 * then sorted newest itemdate first.
 */
package cn.sysarel.mt.http;

import android.os.AsyncTask;

import cn.sysarel.mt.Config;
import cn.sysarel.mt.database.entity.MedicalRecord;
import cn.sysarel.mt.database.entity.Pathogenesis;
import cn.sysarel.mt.db.model.MedicalRecordModel;

import java.util.Collections;
import java.util.Comparator;

/**
 * 系统说明：本地数据加载
 */
public class LoadDataTask extends AsyncTask<Void, Void, MedicalRecord> {

	private MedicalRecord mMedicalRecord;
	private MedicalRecordModel mMedicalRecordModel;

	public LoadDataTask(MedicalRecord medicalRecord, MedicalRecordModel medicalRecordModel) {
		this.mMedicalRecord = medicalRecord;
		this.mMedicalRecordModel = medicalRecordModel;
	}

	@Override
	protected MedicalRecord doInBackground(Void... params) {
		MedicalRecord result = mMedicalRecord;
		// In demo mode the passed record is returned as is, so no model lookup happens.
		if (!Config.DataStatus.isDemoStatus()) {
			mMedicalRecord.resetPathogenesisList();//清空上一次加载的数据
			result = mMedicalRecordModel.getMedicalRecordBymId(mMedicalRecord.getMid());
		}

		if (result != null) {
			Collections.sort(result.getPathogenesisList(), new Comparator<Pathogenesis>() {
				@Override
				public int compare(Pathogenesis lhs, Pathogenesis rhs) {
					// The arguments are swapped to sort in descending order, e.g. items dated 1,
					// 3, 2 end as 3, 2, 1.
					return rhs.getItemdate().compareTo(lhs.getItemdate());
				}
			});
		}

		return result;
	}

	@Override
	protected void onPostExecute(MedicalRecord result) {
		super.onPostExecute(result);
		// A null result is reported as false. The listener is called unconditionally, so
		// setOnLoadSuccess must be called before execute.
		if(result != null){
			mMedicalRecord = result;
			onLoadSuccess.loadData(true, result);
		}else{
			onLoadSuccess.loadData(false, result);
		}
	}
	
	
	private OnLoadSuccess onLoadSuccess = null;
	public void setOnLoadSuccess(OnLoadSuccess _onLoadSuccess) {
		this.onLoadSuccess = _onLoadSuccess;
	}
	
	public static interface OnLoadSuccess {
		void loadData(boolean isSuccess, MedicalRecord medicalRecord);
	}
	
	
	
	

}
