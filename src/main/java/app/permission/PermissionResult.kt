package app.permission

/** What the user answered to a permission request. */
enum class PermissionResult { GRANTED, DENIED, DENIED_PERMANENTLY }
