/*
 * Forwards insert, update and delete requests for named databases and tables to a separate
 * data-platform content provider. Each request is packed into a Bundle and sent to the provider's
 * dataBaseDataCollect method, with the operation name as the argument. A public operation reports
 * success only when every reply Bundle carries result=true. Bulk inserts and list updates larger
 * than the batch size are split into slices. When a slice fails, it and every later slice are
 * collected and retried once at half the batch size. The Context given at creation is the only
 * state.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DataPlatformDataBaseManager implements IDataPlatformDataBaseManager {
  private static final String TAG = "DataPlatformDataBaseManager";

  /**
   * Batch size used when a caller passes zero or a negative singleBatchNum.
   */
  private static final int DEFAULT_BATCH_NUM = 500;
  private final Context context;

  private DataPlatformDataBaseManager(Context mContext) {
    context = mContext;
  }

  /**
   * Builds a fresh instance on every call; since only the context is held, separate instances
   * behave alike.
   */
  public static IDataPlatformDataBaseManager getInstance(Context context) {
    return new DataPlatformDataBaseManager(context);
  }

  @Override
  public boolean insert(String dbName, String tbName, ContentValues cv, String businessName) {
    // These Bundle keys are the contract with the provider; renaming one makes the provider miss
    // that field.
    Bundle inputBundle = new Bundle();
    inputBundle.putString("dbName", dbName);
    inputBundle.putString("tbName", tbName);
    inputBundle.putParcelable("contentValues", cv);
    inputBundle.putString("businessName", businessName);
    Bundle resultBundle = sendToDataPlatform("insert", inputBundle);
    if (resultBundle == null) {
      return false;
    }
    // A missing result key reads as false, so only an explicit true counts as success.
    return resultBundle.getBoolean("result");
  }

  @Override
  public boolean bulkInsert(String dbName, String tbName, ArrayList<ContentValues> list, int singleBatchNum, String businessName) {
    if (list == null || list.isEmpty()) {
      RunLog.i(TAG, "contentValuesList is empty when bulkInsert.");
      return false;
    }
    if (singleBatchNum <= 0) {
      singleBatchNum = DEFAULT_BATCH_NUM;
    }
    // Lists of singleBatchNum rows or fewer go out in one call; only larger lists are sliced.
    // Example: with the default of 500, 500 rows go in one call, while 501 rows are split.
    if (list.size() > singleBatchNum) {
      return batchInsert(dbName, tbName, list, businessName, singleBatchNum,
          true);
    } else {
      return execBulkInsert(dbName, tbName, list, singleBatchNum, businessName);
    }
  }

  /**
   * Sends list in slices of singleBatchNum and returns false once any slice fails, unless the
   * retry pass succeeds. After the first failure insertRst stays false, so later slices are not
   * sent but are still collected for retry. isRetry is true only on the first pass, which limits
   * retrying to one extra round.
   */
  private boolean batchInsert(String dbName, String tbName, ArrayList<ContentValues> list, String businessName, int singleBatchNum,
      boolean isRetry) {
    ArrayList<ContentValues> batchInsertList = new ArrayList<>();
    int start = 0;
    int end = singleBatchNum;
    boolean insertRst = true;
    // The loop sends only slices that end before the end of the list; the final slice, full or
    // partial, is left to the block below. Example: 1200 rows at 500 sends 0-500 and 500-1000 here
    // and 1000-1200 below; 1000 rows sends 0-500 here and 500-1000 below.
    while (end < list.size()) {
      // subList is a view over list, so it is copied into a new ArrayList because the Bundle takes
      // an ArrayList.
      List<ContentValues> insertValues = list.subList(start, end);
      if (insertRst && execBulkInsert(dbName, tbName, new ArrayList<>(insertValues),
          singleBatchNum, businessName)) {
        insertRst = true;
      } else {
        insertRst = false;
      }
      start += singleBatchNum;
      end += singleBatchNum;
      if (isRetry && !insertRst) {
        // 记录下插入失败的数据
        batchInsertList.addAll(insertValues);
      }
    }
    if (start < list.size()) {
      List<ContentValues> insertValues = list.subList(start, list.size());
      if (insertRst && execBulkInsert(dbName, tbName, new ArrayList<>(insertValues),
          singleBatchNum, businessName)) {
        insertRst = true;
      } else {
        insertRst = false;
      }
      if (isRetry && !insertRst) {
        batchInsertList.addAll(insertValues);
      }
    }
    // The retry result replaces insertRst, so the whole call succeeds if every failed or skipped
    // row is written on the second pass. The halved size is floored at 1 so it never reaches zero;
    // for example, 500 falls to 250.
    if (!batchInsertList.isEmpty()) {
      // 尝试减少批量更新的数量，再次尝试写入一次
      insertRst = batchInsert(dbName, tbName, batchInsertList, businessName,
          Math.max(1, singleBatchNum / 2), false);
      RunLog.i(TAG, "batch insert retry for dbName:" + dbName + ", tbName:" + tbName +
          ", values size:" + batchInsertList.size() + ", result:" + insertRst);
    }
    return insertRst;
  }

  private boolean execBulkInsert(String dbName, String tbName, ArrayList<ContentValues> list, int singleBatchNum, String businessName) {
    Bundle inputBundle = new Bundle();
    inputBundle.putString("dbName", dbName);
    inputBundle.putString("tbName", tbName);
    inputBundle.putParcelableArrayList("contentValuesList", list);
    inputBundle.putString("businessName", businessName);
    inputBundle.putInt("singleBatchNum", singleBatchNum);
    Bundle resultBundle = sendToDataPlatform("bulkInsert", inputBundle);
    if (resultBundle == null) {
      return false;
    }
    return resultBundle.getBoolean("result");
  }

  @Override
  public boolean update(String dbName, String tbName, ContentValues values, String whereClause,
                        String[] whereArgs, String businessName) {
    Bundle inputBundle = new Bundle();
    inputBundle.putString("dbName", dbName);
    inputBundle.putString("tbName", tbName);
    inputBundle.putParcelable("contentValues", values);
    inputBundle.putString("whereClause", whereClause);
    inputBundle.putStringArray("whereArgs", whereArgs);
    inputBundle.putString("businessName", businessName);
    Bundle resultBundle = sendToDataPlatform("update", inputBundle);
    if (resultBundle == null) {
      return false;
    }
    return resultBundle.getBoolean("result");
  }

  @Override
  public boolean updateList(
      String dbName,
      String tbName,
      ArrayList<ContentValues> valuesList,
      String whereClause,
      String[] whereArgs,
      int singleBatchNum,
      String businessName) {
    if (valuesList == null || valuesList.isEmpty()) {
      RunLog.i(TAG, "contentValuesList is empty when updateList.");
      return false;
    }
    if (singleBatchNum <= 0) {
      singleBatchNum = DEFAULT_BATCH_NUM;
    }
    // Same split rule as bulkInsert: more than singleBatchNum rows are sliced; otherwise one call
    // carries all rows with whereClause and whereArgs unchanged.
    if (valuesList.size() > singleBatchNum) {
      return batchUpdate(
          dbName,
          tbName,
          valuesList,
          whereClause,
          whereArgs,
          businessName,
          singleBatchNum,
          true);
    } else {
      return execUpdateList(
          dbName, tbName, valuesList, whereClause, whereArgs, singleBatchNum, businessName);
    }
  }

  /**
   * Works like batchInsert but slices whereArgs in step with valuesList, so argument i goes with
   * row i. whereArgs must therefore hold at least as many entries as valuesList, since each slice
   * copies the same range from both.
   */
  private boolean batchUpdate(
      String dbName,
      String tbName,
      ArrayList<ContentValues> valuesList,
      String whereClause,
      String[] whereArgs,
      String businessName,
      int singleBatchNum,
      boolean isRetry) {
    ArrayList<ContentValues> batchUpdateList = new ArrayList<>();
    ArrayList<String> whereArgsList = new ArrayList<>();
    int start = 0;
    int end = singleBatchNum;
    boolean updateRst = true;
    while (end < valuesList.size()) {
      List<ContentValues> updateValues = valuesList.subList(start, end);
      String[] updateWhereArgs = new String[singleBatchNum];
      System.arraycopy(whereArgs, start, updateWhereArgs, 0, singleBatchNum);
      if (updateRst
          && execUpdateList(
              dbName,
              tbName,
              new ArrayList<>(updateValues),
              whereClause,
              updateWhereArgs,
              singleBatchNum,
              businessName)) {
        updateRst = true;
      } else {
        updateRst = false;
      }
      start += singleBatchNum;
      end += singleBatchNum;
      if (isRetry && !updateRst) {
        // 记录下更新失败的数据
        batchUpdateList.addAll(updateValues);
        // Failed rows and their where arguments are appended together, which keeps them paired by
        // index for the retry.
        whereArgsList.addAll(Arrays.stream(updateWhereArgs).collect(Collectors.toList()));
      }
    }
    if (start < valuesList.size()) {
      List<ContentValues> updateValues = valuesList.subList(start, valuesList.size());
      // The final slice sizes its argument array to the rows that are left. Example: 1200 rows at
      // 500 copies arguments 1000 to 1199.
      String[] updateWhereArgs = new String[valuesList.size() - start];
      System.arraycopy(whereArgs, start, updateWhereArgs, 0, valuesList.size() - start);
      if (updateRst
          && execUpdateList(
              dbName,
              tbName,
              new ArrayList<>(updateValues),
              whereClause,
              updateWhereArgs,
              singleBatchNum,
              businessName)) {
        updateRst = true;
      } else {
        updateRst = false;
      }
      if (isRetry && !updateRst) {
        batchUpdateList.addAll(updateValues);
        whereArgsList.addAll(Arrays.stream(updateWhereArgs).collect(Collectors.toList()));
      }
    }
    if (!batchUpdateList.isEmpty()) {
      // 尝试减少批量更新的数量，再次尝试更新一次
      updateRst =
          batchUpdate(
              dbName,
              tbName,
              batchUpdateList,
              whereClause,
              whereArgsList.toArray(new String[0]),
              businessName,
              Math.max(1, singleBatchNum / 2),
              false);
      RunLog.i(TAG, "batch update retry for dbName:" + dbName + ", tbName:" + tbName +
          ", values size:" + batchUpdateList.size() + ", result:" + updateRst);
    }
    return updateRst;
  }

  private boolean execUpdateList(
      String dbName,
      String tbName,
      ArrayList<ContentValues> valuesList,
      String whereClause,
      String[] whereArgs,
      int singleBatchNum,
      String businessName) {
    Bundle inputBundle = new Bundle();
    inputBundle.putString("dbName", dbName);
    inputBundle.putString("tbName", tbName);
    inputBundle.putParcelableArrayList("contentValuesList", valuesList);
    inputBundle.putString("whereClause", whereClause);
    inputBundle.putStringArray("whereArgs", whereArgs);
    inputBundle.putInt("singleBatchNum", singleBatchNum);
    inputBundle.putString("businessName", businessName);
    Bundle resultBundle = sendToDataPlatform("updateList", inputBundle);
    if (resultBundle == null) {
      return false;
    }
    return resultBundle.getBoolean("result");
  }

  @Override
  public boolean delete(String dbName, String tbName, String whereClause, String[] whereArgs,
                        String businessName) {
    Bundle inputBundle = new Bundle();
    inputBundle.putString("dbName", dbName);
    inputBundle.putString("tbName", tbName);
    inputBundle.putString("whereClause", whereClause);
    inputBundle.putStringArray("whereArgs", whereArgs);
    inputBundle.putString("businessName", businessName);
    Bundle resultBundle = sendToDataPlatform("delete", inputBundle);
    if (resultBundle == null) {
      return false;
    }
    return resultBundle.getBoolean("result");
  }

  private Bundle sendToDataPlatform(String method, Bundle inputBundle) {
    // Without a context no call is attempted; callers receive null and report false.
    if (context == null) {
      return null;
    }
    try {
      // The provider is addressed by this fixed authority. call passes dataBaseDataCollect as the
      // method and the operation name as the argument string.
      Uri uri = Uri.parse("content://com.hihonor.awareness.dataplatform.dataPlatformProvider");
      return context.getContentResolver().call(
              uri, "dataBaseDataCollect", method, inputBundle);
    } catch (RuntimeException e) {
      RunLog.e(TAG, "call dataPlatformProvider exception: " + e.getClass().getSimpleName(), e);
      return null;
    }
  }
}
