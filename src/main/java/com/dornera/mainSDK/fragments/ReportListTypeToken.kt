package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.reports.Report

/**
 * Type token for a report list.
 */
internal class ReportListTypeToken : TypeToken<ArrayList<Report>>()
