// Stand-in for @expo/ui's date picker result record.
package expo.modules.ui

class DatePickerResult(val date: Long?)
