/*
 * Stores entry points in the EntryPoint table and reads back their tracking data. insert runs a
 * batch of EntryPointEntity rows through one INSERT OR REPLACE adapter inside a blocking
 * transaction. getTrackingInfoForEntryPoint runs a one-row query through CoroutinesRoom and builds
 * a TrackingInfo from the campaign and variant columns. The sorted product id list is held in a
 * single text column, produced by the converter field that the insert binding shares. Every
 * statement runs against the RoomDatabase passed to the constructor.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity;
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductsDatabaseRoomConverter;
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EntryPointDao_Impl extends EntryPointDao {
  // Database that every statement here runs on; it also owns the transactions that insert opens
  // and closes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EntryPointEntity> __insertionAdapterOfEntryPointEntity;

  // Converts the product id list into the single string kept in column 4; a list cannot be bound
  // to one placeholder directly.
  private final ProductsDatabaseRoomConverter __productsDatabaseRoomConverter = new ProductsDatabaseRoomConverter();

  public EntryPointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE replaces a row whose entryPointId already exists, so an updated entry point
    // takes its new campaign, variant and products.
    this.__insertionAdapterOfEntryPointEntity = new EntityInsertionAdapter<EntryPointEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EntryPoint` (`entryPointId`,`preSelectedProductId`,`bestSellerProductId`,`productIdsSorted`,`campaign`,`variant`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryPointEntity value) {
        // bindString does not accept null, so each nullable property is checked and bound as SQL
        // NULL instead; positions 1 to 6 must follow the column order in the query above.
        if (value.getEntryPointId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEntryPointId());
        }
        if (value.getPreSelectedProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPreSelectedProductId());
        }
        if (value.getBestSellerProductId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBestSellerProductId());
        }
        // The list is converted before the null check because a null result from the converter,
        // not a null list, decides whether column 4 is NULL.
        final String _tmp = __productsDatabaseRoomConverter.fromStringListToString(value.getProductIdsSorted());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getCampaign() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCampaign());
        }
        if (value.getVariant() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVariant());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<EntryPointEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EntryPoint` WHERE `entryPointId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryPointEntity value) {
        if (value.getEntryPointId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEntryPointId());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<EntryPointEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `EntryPoint` SET `entryPointId` = ?,`preSelectedProductId` = ?,`bestSellerProductId` = ?,`productIdsSorted` = ?,`campaign` = ?,`variant` = ? WHERE `entryPointId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryPointEntity value) {
        if (value.getEntryPointId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEntryPointId());
        }
        if (value.getPreSelectedProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPreSelectedProductId());
        }
        if (value.getBestSellerProductId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBestSellerProductId());
        }
        final String _tmp = __productsDatabaseRoomConverter.fromStringListToString(value.getProductIdsSorted());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getCampaign() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCampaign());
        }
        if (value.getVariant() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVariant());
        }
        if (value.getEntryPointId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEntryPointId());
        }
      }
    };
  }

  // Either every entity is written or none is, because endTransaction in finally rolls back unless
  // setTransactionSuccessful was reached. The result holds one row id per input in input order.
  // This call blocks and must not run inside a suspending transaction.
  @Override
  public List<Long> insert(final List<? extends EntryPointEntity> entryPointEntities) {
    // Fails at once if a suspending Room transaction is open, because this method starts its own
    // blocking transaction on the calling thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id for each entity in input order; for an empty list nothing is written
      // and the result is empty.
      List<Long> _result = __insertionAdapterOfEntryPointEntity.insertAndReturnIdsList(entryPointEntities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getTrackingInfoForEntryPoint(final String entryPointId,
      final Continuation<? super TrackingInfo> $completion) {
    final String _sql = "SELECT campaign, variant FROM EntryPoint WHERE entryPointId = ?";
    // The statement comes from a shared pool and needs one argument; it is handed back in the
    // finally block once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `entryPointId = NULL` is never true in SQL, so a null id matches
    // no row and the result is null.
    if (entryPointId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entryPointId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the query outside a transaction; the method returns Object because the
    // suspend call may return the coroutine suspension marker instead of a TrackingInfo, and the
    // result is delivered through $completion.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrackingInfo>() {
      @Override
      public TrackingInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looks up the column positions by name and throws if the result set lacks either
          // column, rather than reading the wrong field.
          final int _cursorIndexOfCampaign = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign");
          final int _cursorIndexOfVariant = CursorUtil.getColumnIndexOrThrow(_cursor, "variant");
          final TrackingInfo _result;
          // Only the first row is read; if no row matches, the caller gets null rather than a
          // TrackingInfo with null fields.
          if(_cursor.moveToFirst()) {
            final String _tmpCampaign;
            // A NULL campaign or variant becomes a null field, so a row with neither value still
            // yields a TrackingInfo holding two nulls.
            if (_cursor.isNull(_cursorIndexOfCampaign)) {
              _tmpCampaign = null;
            } else {
              _tmpCampaign = _cursor.getString(_cursorIndexOfCampaign);
            }
            final String _tmpVariant;
            if (_cursor.isNull(_cursorIndexOfVariant)) {
              _tmpVariant = null;
            } else {
              _tmpVariant = _cursor.getString(_cursorIndexOfVariant);
            }
            _result = new TrackingInfo(_tmpCampaign,_tmpVariant);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the statement goes back to the pool, and both happen even
          // if reading a column throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports no converters that the database builder must supply; the one used here is created
  // directly in the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
