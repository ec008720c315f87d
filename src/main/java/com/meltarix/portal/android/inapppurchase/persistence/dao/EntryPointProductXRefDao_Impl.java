/*
 * Records links between entry points and products in the EntryPointProductXRefEntity table, one
 * row for each pair of entryPointId and productId. insert passes the whole list of pairs to a
 * single INSERT OR REPLACE adapter inside a blocking transaction on the RoomDatabase given to the
 * constructor. Nothing in the class reads the table back.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointProductXRefEntity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EntryPointProductXRefDao_Impl extends EntryPointProductXRefDao {
  // Database that provides the transaction around insert and the connection the adapter writes
  // through.
  private final RoomDatabase __db;

  // Writes one link per entity; its binding must fill both placeholders in the order entryPointId,
  // productId.
  private final EntityInsertionAdapter<EntryPointProductXRefEntity> __insertionAdapterOfEntryPointProductXRefEntity;

  public EntryPointProductXRefDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A pair that is already present is replaced. Reinserting the same links therefore leaves one
    // row per pair.
    this.__insertionAdapterOfEntryPointProductXRefEntity = new EntityInsertionAdapter<EntryPointProductXRefEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EntryPointProductXRefEntity` (`entryPointId`,`productId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryPointProductXRefEntity value) {
        // bindString does not accept null, so a null id is bound as SQL NULL.
        if (value.getEntryPointId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEntryPointId());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductId());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<EntryPointProductXRefEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EntryPointProductXRefEntity` WHERE `entryPointId` = ? AND `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryPointProductXRefEntity value) {
        if (value.getEntryPointId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEntryPointId());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductId());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<EntryPointProductXRefEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `EntryPointProductXRefEntity` SET `entryPointId` = ?,`productId` = ? WHERE `entryPointId` = ? AND `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntryPointProductXRefEntity value) {
        if (value.getEntryPointId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEntryPointId());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductId());
        }
        if (value.getEntryPointId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEntryPointId());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductId());
        }
      }
    };
  }

  // All links are written in one transaction, so if any insert throws, none of them persist. The
  // result holds one row id per input in input order.
  @Override
  public List<Long> insert(final List<? extends EntryPointProductXRefEntity> entryPointProducts) {
    // Fails at once if a suspending Room transaction is open, because this method begins a
    // blocking one on the current thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For a list of three links, the result is three row ids in the same order; an empty list
      // writes nothing and returns an empty list.
      List<Long> _result = __insertionAdapterOfEntryPointProductXRefEntity.insertAndReturnIdsList(entryPointProducts);
      // Marks the transaction to commit; without this line, endTransaction would roll back every
      // link written above.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure, so the transaction is always closed and the connection is
      // not left holding it.
      __db.endTransaction();
    }
  }

  // No converters need to be supplied for this class, because both columns are plain strings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
