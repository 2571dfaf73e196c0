/*
 * Carries the generic list type Gson needs to parse category arrays.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.news.NewsCategory

class NewsCategoryListType : TypeToken<ArrayList<NewsCategory>>()
