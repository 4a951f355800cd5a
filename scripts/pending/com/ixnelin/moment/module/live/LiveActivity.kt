// Stands in the build for LiveActivity.kt while the live-room issue has not landed; removed when it does.
package com.ixnelin.moment.module.live

import androidx.appcompat.app.AppCompatActivity

class LiveActivity : AppCompatActivity()
