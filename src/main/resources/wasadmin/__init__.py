# Runs wasadmin actions for the wasadmin Ant task.
