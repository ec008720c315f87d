/*
 * Implements ProductsDatabase on Room. createOpenHelper defines the four tables and routes create,
 * open and destructive-migration events to the registered callbacks. createInvalidationTracker
 * names the same tables so observers learn of writes. The four DAO getters each create their DAO
 * lazily, once per database instance. Every DAO receives this database, so all of them share one
 * open helper and one transaction state. clearAllTables empties all tables together and then
 * compacts the file.
 */
package com.meltarix.portal.android.inapppurchase.persistence;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointDao;
import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointDao_Impl;
import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointProductXRefDao;
import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointProductXRefDao_Impl;
import com.meltarix.portal.android.inapppurchase.persistence.dao.HighlightDao;
import com.meltarix.portal.android.inapppurchase.persistence.dao.HighlightDao_Impl;
import com.meltarix.portal.android.inapppurchase.persistence.dao.ProductDao;
import com.meltarix.portal.android.inapppurchase.persistence.dao.ProductDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room database behind ProductsDatabase, in the schema the DAO implementations use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductsDatabase_Impl extends ProductsDatabase {
  // Each DAO field is volatile, so a DAO created under the lock in its getter is seen fully built
  // by threads that read the field without the lock.
  private volatile ProductDao _productDao;

  private volatile EntryPointDao _entryPointDao;

  private volatile HighlightDao _highlightDao;

  private volatile EntryPointProductXRefDao _entryPointProductXRefDao;

  // Called once when Room initializes the database. The returned helper opens or creates the file
  // and calls the delegate below. RoomOpenHelper calls createAllTables for a new file and
  // dropAllTables only when a destructive migration is allowed.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column names and order must match the INSERT statements and cursor reads in the DAOs.
        // productIdsSorted holds a list as one string through ProductsDatabaseRoomConverter.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EntryPoint` (`entryPointId` TEXT NOT NULL, `preSelectedProductId` TEXT NOT NULL, `bestSellerProductId` TEXT NOT NULL, `productIdsSorted` TEXT NOT NULL, `campaign` TEXT NOT NULL, `variant` TEXT NOT NULL, PRIMARY KEY(`entryPointId`))");
        // The composite primary key lists each product at most once per entry point. No foreign
        // key ties either column to EntryPoint or Product, so a cross reference can name a missing
        // product; the product join then skips it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EntryPointProductXRefEntity` (`entryPointId` TEXT NOT NULL, `productId` TEXT NOT NULL, PRIMARY KEY(`entryPointId`, `productId`))");
        // AUTOINCREMENT keeps highlight ids from being reused after deletes. productId links a
        // highlight to its product by value only.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ProductHighlights` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productId` TEXT NOT NULL, `text` TEXT NOT NULL, `type` INTEGER NOT NULL)");
        // skus is a list stored as one string, hidePurchaseButton is 0 or 1, and crownType holds
        // the CrownType constant name, matching how ProductDao_Impl writes and reads them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Product` (`productId` TEXT NOT NULL, `image` TEXT NOT NULL, `skus` TEXT NOT NULL, `price` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `subscriptionPeriod` TEXT NOT NULL, `freeTrialPeriod` TEXT NOT NULL, `hidePurchaseButton` INTEGER NOT NULL, `crownType` TEXT NOT NULL, `originalSkuJson` TEXT NOT NULL, PRIMARY KEY(`productId`))");
        // Room keeps the schema identity in this table so that a later open can check that the
        // file matches this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f1a2c9e4b3d8a7f0e5c1b2a3d4e5f60')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only this schema's tables; room_master_table stays, and createAllTables later
        // rewrites its row with INSERT OR REPLACE.
        db.execSQL("DROP TABLE IF EXISTS `EntryPoint`");
        db.execSQL("DROP TABLE IF EXISTS `EntryPointProductXRefEntity`");
        db.execSQL("DROP TABLE IF EXISTS `ProductHighlights`");
        db.execSQL("DROP TABLE IF EXISTS `Product`");
        // Callbacks are told after the drop. The null check covers a database that was built
        // without callbacks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after createAllTables on a new file, so callbacks see the freshly created schema.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set up before the callbacks run. A callback
        // that queries therefore already works against a tracked database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6f1a2c9e4b3d8a7f0e5c1b2a3d4e5f60", "0e9d8c7b6a5f4e3d2c1b0a9f8e7d6c5b");
    // config.name may be null, which the platform helper treats as an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, hence the empty maps. A table left out of the
    // list would not notify observers when it changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "EntryPoint","EntryPointProductXRefEntity","ProductHighlights","Product");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. The four deletes share one transaction, so either every table
    // is emptied or, if one delete throws, none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `EntryPoint`");
      _db.execSQL("DELETE FROM `EntryPointProductXRefEntity`");
      _db.execSQL("DELETE FROM `ProductHighlights`");
      _db.execSQL("DELETE FROM `Product`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint moves the logged deletes into the main file before VACUUM. SQLite
      // cannot VACUUM inside a transaction, so the step is skipped while a caller's outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO reports which provided converters it needs. ProductDao_Impl reports none because it
    // builds its own converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProductDao.class, ProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EntryPointDao.class, EntryPointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HighlightDao.class, HighlightDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EntryPointProductXRefDao.class, EntryPointProductXRefDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Version 1 has no auto migrations, so this set and the migration list below are both empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public ProductDao productsDao() {
    // Double-checked locking. The unlocked read serves the common case, and the second null check
    // under the lock keeps two threads that both saw null from creating two DAOs.
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  @Override
  public EntryPointDao entryPointDao() {
    // Same lazy, single-instance pattern as productsDao.
    if (_entryPointDao != null) {
      return _entryPointDao;
    } else {
      synchronized(this) {
        if(_entryPointDao == null) {
          _entryPointDao = new EntryPointDao_Impl(this);
        }
        return _entryPointDao;
      }
    }
  }

  @Override
  public HighlightDao productHighlightsDao() {
    // Same lazy, single-instance pattern as productsDao.
    if (_highlightDao != null) {
      return _highlightDao;
    } else {
      synchronized(this) {
        if(_highlightDao == null) {
          _highlightDao = new HighlightDao_Impl(this);
        }
        return _highlightDao;
      }
    }
  }

  @Override
  public EntryPointProductXRefDao entryPointProductXRefDao() {
    // Same lazy, single-instance pattern as productsDao.
    if (_entryPointProductXRefDao != null) {
      return _entryPointProductXRefDao;
    } else {
      synchronized(this) {
        if(_entryPointProductXRefDao == null) {
          _entryPointProductXRefDao = new EntryPointProductXRefDao_Impl(this);
        }
        return _entryPointProductXRefDao;
      }
    }
  }
}
