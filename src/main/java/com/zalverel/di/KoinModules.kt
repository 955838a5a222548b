package com.zalverel.di

import com.zalverel.ui.article.ArticleViewModel
import com.zalverel.ui.articledetails.ArticleDetailsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/** The view models the article screens get from Koin (viewModel / sharedViewModel). */
val koinModules: List<Module> = listOf(
    module {
        viewModel { ArticleViewModel() }
        viewModel { ArticleDetailsViewModel() }
    }
)
