# Validates Ant properties against the metadata that a Python module declares.
