/*
 * Declares the Koin graph: one shared database and repository, and a message DAO fetched from that
 * database on each injection.
 */
package com.velsavan.shop.core

import com.velsavan.shop.db.AppDatabase
import com.velsavan.shop.repository.Repository
import org.koin.dsl.module

val dbModule = module {
    single {AppDatabase.getAppDatabase(get())    }
    factory {get<AppDatabase>().messageDao()}
}
val repositoryModule = module {
    single {Repository(get())}
}
