/*
 * Empty FileProvider subclass; all content-URI behaviour comes from androidx FileProvider.
 */
package app.other;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
