/*
 * Holds the fixed table that maps each known app package name to its server group and production
 * flag. SetUserDataFetcher looks up the running app here by exact, case-sensitive package name
 * equality and takes the first match. A package missing from the list therefore gets an empty
 * server group, and a repeated package name would leave its later entries unreachable. Several
 * packages share one server group value. The JvmName annotation lets Java callers reach the list
 * as WeFiConfigKt.getWefiConfigsList().
 */
@file:JvmName("WeFiConfigKt")

package com.bratenor.infra.prefs

/**
 * Entries are built once, when the file's class loads, and listOf gives a read-only list. Only two
 * entries set isProdEnvironment to false; all others, including the qa and dev packages, keep the
 * default of true. Matching is not by prefix, so com.bratenor.wefi and com.bratenor.wefi.qa are
 * separate entries, and a debug or example variant such as com.app.allinwifi.debug needs its own
 * line. To support a new app package, add an entry with its server group here; order matters only
 * if a package name appears twice.
 */
val wefiConfigsList: List<WeFiConfig> = listOf(
    WeFiConfig(
        packageName = "com.bratenor.wefi.qa",
        serverGroup = "62e911e48b9226e89cfed212",
    ),
    WeFiConfig(
        packageName = "com.bratenor.wefi.beta",
        serverGroup = "62e911e48b9226e89cfed212",
        isProdEnvironment = false,
    ),
    WeFiConfig(
        packageName = "com.bratenor.wefi.dev",
        serverGroup = "62e911e48b9226e89cfed212",
    ),

    WeFiConfig(
        packageName = "com.bratenor.wefi",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.eval.monitor",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.airvoice",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.access.wireless",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.qlink.myqlink",
        serverGroup = "61c0537de56d8b7a23f7c104",
    ),
    WeFiConfig(
        packageName = "com.qlink.myqlink.example",
        serverGroup = "61c0537de56d8b7a23f7c104",
    ),
    WeFiConfig(
        packageName = "com.bratenor.tc.go",
        serverGroup = "61c0537de56d8b7a23f7c105",
    ),
    WeFiConfig(
        packageName = "com.truconnect.my",
        serverGroup = "61c0537de56d8b7a23f7c105",
    ),
    WeFiConfig(
        packageName = "com.rollxcall",
        serverGroup = "61c0537de56d8b7a23f7c105",
    ),
    WeFiConfig(
        packageName = "com.bratenor.wetest",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.app.allinwifi",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.app.allinwifi.debug",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.americanbroadband",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.sling",
        serverGroup = "61c0537de56d8b7a23f7c100",
    ),
    WeFiConfig(
        packageName = "com.speedtalk.SpeedTalkMobile",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.beta.live",
        serverGroup = "62e911e48b9226e89cfed212",
    ),
    WeFiConfig(
        packageName = "com.bratenor.openroaming",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.mercy.wefiapp",
        serverGroup = "6373ab06a6ff93a41642d3b8",
        isProdEnvironment = false,
    ),
    WeFiConfig(
        packageName = "com.bratenor.iwireless",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.iwireless.beta",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.qlink",
        serverGroup = "61c0537de56d8b7a23f7c104",
    ),
    WeFiConfig(
        packageName = "com.polarpark_21258",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.wayfree",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.tc.headless",
        serverGroup = "61c0537de56d8b7a23f7c105",
    ),
    WeFiConfig(
        packageName = "com.bratenor.tracfone",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.dish",
        serverGroup = "61c0537de56d8b7a23f7c100",
    ),
    WeFiConfig(
        packageName = "com.bratenor.company1",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.standup",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.freemo",
        serverGroup = "61c0537de56d8b7a23f7c102",
    ),
    WeFiConfig(
        packageName = "com.cintexwireless",
        serverGroup = "61c0537de56d8b7a23f7c101",
    ),
    WeFiConfig(
        packageName = "com.bratenor.sandbox.example.pie.debug",
        serverGroup = "61c0537de56d8b7a23f7c101",
    )
)
